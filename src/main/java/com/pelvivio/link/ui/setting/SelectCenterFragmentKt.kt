/*
 * Sets a view's alpha to 1 when enabled and 0.5 when disabled.
 */
package com.pelvivio.link.ui.setting

import android.view.View

fun View.updateEnableStatus() {
    this.alpha = if (this.isEnabled) 1.0f else 0.5f
}
