/*
 * Wraps TextWatcher in a lambda that receives only the full text after each change, ignoring the
 * before and during callbacks.
 */
package com.pelvivio.commonmodules.ui.views

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * EditText输入内容监听
 *
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // s is nullable, and toString on null gives the text "null".
            afterTextChanged.invoke(s.toString())
        }

        override fun beforeTextChanged(
            s: CharSequence, start: Int,
            count: Int, after: Int
        ) {

        }

        override fun onTextChanged(
            s: CharSequence, start: Int,
            before: Int, count: Int
        ) {

        }
    })
}
