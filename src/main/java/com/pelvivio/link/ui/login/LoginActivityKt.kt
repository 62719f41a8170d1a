package com.pelvivio.link.ui.login

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

/**
 * Colour that the context's theme sets for a colour attribute, e.g. R.attr.custom_login_button_color.
 */
@ColorInt
fun getColorFromAttr(context: Context, @AttrRes attrColor: Int): Int {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(attrColor, typedValue, true)
    return typedValue.data
}
