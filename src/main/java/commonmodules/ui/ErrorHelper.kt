/*
 * Shows a throwable to the user in a form chosen by its type. ServerException and BizException
 * open an alert dialog with their message, and anything else shows a short toast. A blank message
 * or a null context displays nothing.
 */
package commonmodules.ui

import android.content.Context
import android.widget.Toast

import com.pelvivio.commonmodules.R
import com.pelvivio.commonmodules.biz.exception.BizException
import com.pelvivio.commonmodules.biz.exception.ServerException
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog

class ErrorHelper internal constructor(private val context: Context?, private val error: Throwable) {
    fun showError() {

        when (error) {
            is ServerException -> {
                // A server result with code ERROR_TOKEN_EXPIRED returns early, so that error shows
                // no dialog at all.
                if (error.result.code == ERROR_TOKEN_EXPIRED) {
                    return
                }

                showErrorDialog(error.result.message)
            }

            is BizException -> showErrorDialog(error.message)

            else -> {
                showToast(error.message)
            }
        }


    }

    private fun showToast(message: String?) {
        if (message.isNullOrBlank()) {
            return
        }
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    fun showErrorDialog(message: String?) {
        if (message.isNullOrBlank()) {
            return
        }
        context?.let {
            // The dialog gets a single positive button labeled from R.string.ok.
            ActiveAlertDialog.show(it, message = message, positiveButton = it.getString(R.string.ok))
        }
    }


    companion object {
        const val ERROR_TOKEN_EXPIRED = "031000"
    }
}
