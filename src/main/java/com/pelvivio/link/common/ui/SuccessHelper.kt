/*
 * Shows the given message as a long toast and skips null or empty messages.
 */
package com.pelvivio.link.common.ui

import android.content.Context
import android.widget.Toast

class SuccessHelper(
    private val context: Context,
    private val message: String?
) {
    fun show() {
        if(!message.isNullOrEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
