/*
 * Lets the user ask for a forgotten password or login name by entering an email address, then
 * opens the confirmation screen. The mode is read once from the intent and decides the title and
 * description texts. A ForgetPWDActivityViewModel is built from an injected IForgetManager and
 * that mode. Tapping next checks the email, shows the progress bar and posts the email to
 * requestEvent. The requestResult observer hides the progress bar, then either opens the success
 * screen or shows the error.
 */
package com.pelvivio.link.ui.setting.forgetpwd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvivio.commonmodules.biz.setting.forget.model.IForgetManager
import com.pelvivio.commonmodules.ui.setting.ForgetPWDActivityViewModel
import com.pelvivio.commonmodules.ui.setting.ForgetType
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.joanzapata.iconify.widget.IconTextView

import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class ForgetPWDActivity : AppCompatActivity(), DIAware {
    override val di: DI by closestDI()

    private lateinit var forgetType: ForgetType
    private lateinit var viewModel: ForgetPWDActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_p_w_d)

        findViewById<IconTextView?>(R.id.back_button)?.setOnClickListener(true) { onBackPressed() }


        // If the extra is missing, or the intent is null, the value 1 is used and passed to
        // ForgetType.fromInt.
        forgetType = ForgetType.fromInt(intent?.getIntExtra(ForgetPWDActivityViewModel.FORGET_TYPE, 1)
            ?: 1
        )

        // Resolved lazily from the closest DI container when the view model is built on the next
        // line.
        val manager: IForgetManager by di.instance()
        viewModel = ForgetPWDActivityViewModel(
            manager,
            forgetType
        )

        // The observer is tied to this activity's lifecycle. The progress bar is hidden for both
        // outcomes before branching, undoing what the next button showed.
        viewModel.requestResult.observe(this, { result ->
            findViewById<ProgressBar?>(R.id.progressBar)?.hideProgress(this)

            when (result) {
                is Result.Success -> {
                    goSuccess()
                }
                is Result.Error -> {
                    ErrorHelper(this, result.error).showError()
                }
            }
        })

        findViewById<TextView?>(R.id.next)?.setOnClickListener(true) { view ->
            hideKeyboard(view)

            val email = findViewById<EditText?>(R.id.input)?.text?.toString()

            // The email is null only if the input view is absent, and that case gets the same
            // dialog as an invalid address.
            if (email == null || !viewModel.isEmailValid(email)) {
                ErrorHelper(this, Throwable()).showErrorDialog(
                    resources.getString(R.string.invalid_email_address)
                )
                // Leaving here skips showProgress, so no progress bar is left for the observer to
                // hide.
                return@setOnClickListener
            }

            findViewById<ProgressBar?>(R.id.progressBar)?.showProgress(this)
            // The email stays in requestEvent, where goSuccess reads it back to pass it to the
            // next screen.
            viewModel.requestEvent.postValue(email)
        }

        // Any type other than PASSWORD gets the login-name texts.
        if (forgetType == ForgetType.PASSWORD) {
            findViewById<TextView?>(R.id.txt_title)?.text =
                resources.getText(R.string.forgot_password_title)
            findViewById<TextView?>(R.id.txt_desc)?.text =
                resources.getText(R.string.forgot_password_msg)

        } else {
            findViewById<TextView?>(R.id.txt_title)?.text =
                resources.getText(R.string.forgot_login_name_title)
            findViewById<TextView?>(R.id.txt_desc)?.text =
                resources.getText(R.string.forgot_login_name_msg)
        }

        findViewById<EditText?>(R.id.input)?.setOnFocusChangeListener { view, isFocus ->
            if (!isFocus) {
                hideKeyboard(view)
            }
        }
    }

    /**
     * With a null view, a null window token is passed. The flag value 0 requests no special hide
     * behaviour.
     */
    private fun hideKeyboard(view: View?) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Passes the same type value and email on, so the success screen picks matching texts.
     * finish() takes this screen off the back stack.
     */
    private fun goSuccess() {
        val intent = Intent(this, ForgetPWDSendSuccessActivity::class.java)
        intent.putExtra(ForgetPWDActivityViewModel.FORGET_TYPE, forgetType.value)
        intent.putExtra(ForgetPWDSendSuccessActivity.EMAIL, viewModel.requestEvent.value!!)
        startActivity(intent)
        finish()
    }

    companion object
}
