package com.pelvivio.link.common.ui

import android.graphics.Color
import com.pelvivio.link.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

/**
 * Set enable for material button.
 * If enable set the colorPrimary to background, otherwise set it as light grey (#cccccc)
 */
fun MaterialButton.setButtonEnabled(enabled: Boolean) {
    isEnabled = enabled
    // The tint is applied to the existing background drawable and does nothing when there is no
    // background.
    if (isEnabled) {
        background?.setTint(resources.getColor(R.color.colorPrimary))
        setTextColor(resources.getColor(R.color.text_color_4))
    } else {
        // The disabled colours are fixed platform greys, not taken from the theme.
        background?.setTint(Color.LTGRAY)
        setTextColor(Color.DKGRAY)
    }
}

/**
 * Set enable for material card view.
 * If enable set the colorPrimary to background, otherwise set it as the button_blue_disabled color
 */
fun MaterialCardView.setViewEnabled(enabled: Boolean) {
    isEnabled = enabled
    if (isEnabled) {
        background?.setTint(resources.getColor(R.color.colorPrimary))
    } else {
        background?.setTint(resources.getColor(R.color.button_blue_disabled))
    }
}
