/*
 * Builds and shows an AlertDialog in one static call. Each null title, message or button label is
 * skipped, so a button appears only when its label is given.
 */
package com.pelvivio.commonmodules.ui.views

import android.content.Context

import androidx.appcompat.app.AlertDialog

class ActiveAlertDialog {

    companion object {

        /**
         * 简单对话框
         */
        fun show(
            context: Context,
            title: String? = null,
            message: String? = null,
            cancelable: Boolean = false,
            positiveButton: String? = null,
            positiveButtonBlock: (() -> Unit)? = null,
            negativeButton: String? = null,
            negativeButtonBlock: (() -> Unit)? = null
        ) {
            AlertDialog.Builder(context).apply {
                title?.let { setTitle(title) }
                message?.let { setMessage(message) }
                // A click block passed without its label is never attached.
                positiveButton?.let { setPositiveButton(positiveButton) { _, _ -> positiveButtonBlock?.invoke() } }
                negativeButton?.let { setNegativeButton(negativeButton) { _, _ -> negativeButtonBlock?.invoke() } }
                // Cancelable defaults to false, so the back key or an outside tap does not close
                // the dialog.
                setCancelable(cancelable).create().show()
            }
        }
    }
}
