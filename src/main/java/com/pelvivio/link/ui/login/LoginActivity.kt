/*
 * Runs the login screen and routes every login-related tap through the shared LoginViewModel.
 * Login, guest login, the info icon and both forgot links post an action to checkOrgEvent, and
 * initCheckOrgResult decides from checkOrgResult what to run next: a login call, a dialog or a
 * forgot screen. Login outcomes come back on loginResult, which resets both buttons and then opens
 * center selection or the main screen. The theme must be chosen before the layout is inflated, and
 * the result launcher must be registered during onCreate.
 */
package com.pelvivio.link.ui.login

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProvider
import com.pelvivio.commonmodules.biz.setting.org.model.IOrgConfigureImpl
import com.pelvivio.commonmodules.biz.user.model.AppStartPageType
import com.pelvivio.commonmodules.biz.utils.BroadcastActions
import com.pelvivio.commonmodules.biz.utils.VersionHelper
import com.pelvivio.commonmodules.ui.login.LoginActionType
import com.pelvivio.commonmodules.ui.login.LoginViewModel
import com.pelvivio.commonmodules.ui.setting.ForgetType
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.commonmodules.ui.views.afterTextChanged
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.loadAvatar
import com.pelvivio.link.ui.home.MainActivity
import com.pelvivio.link.ui.setting.SelectCenterActivity
import com.pelvivio.link.ui.setting.forgetpwd.ForgetPWDActivity
import com.pelvivio.link.ui.setting.org.SelectOrgActivity
import com.google.android.material.button.MaterialButton
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.direct
import org.kodein.di.instance
import com.pelvivio.commonmodules.ui.setting.ForgetPWDActivityViewModel

/**
 * DIAware lets closestDI supply the container that provides the view model factory.
 */
class LoginActivity : AppCompatActivity(), DIAware {
    override val di by closestDI()
    /**
     * The viewModels delegate is lazy, so the factory is looked up in DI on first use and the view
     * model outlives configuration changes.
     */
    private val loginViewModel: LoginViewModel by viewModels {
        di.direct.instance<ViewModelProvider.Factory>()
    }
    /**
     * Assigned first thing in onCreate because the theme choice, button colors and icon tint all
     * read it.
     */
    private lateinit var orgConfig: IOrgConfigureImpl
    /**
     * registerForActivityResult has to be called while the activity is being created, so this
     * cannot be set up later in a click handler.
     */
    private lateinit var requestSelectCenterActivityLauncher: ActivityResultLauncher<Intent>
    companion object {
        // Extra key and value sent to SelectCenterActivity when it is opened from here.
        const val REQUEST_CODE = "requestCode"
        const val REQUEST_CHOOSE_CENTER = 3001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orgConfig = IOrgConfigureImpl(this)
        
        // setTheme has to come before setContentView, or the views inflate with the manifest theme
        // and theme attributes resolve to the wrong colors.
        if (orgConfig.isLightTheme()) {
            setTheme(R.style.AppThemeLight_NoActionBar)
        } else {
            setTheme(R.style.AppTheme_NoActionBar)
        }
        
        setContentView(R.layout.activity_login)

        // OK opens the main screen; CANCELED signs out and leaves the user on this screen; any
        // other result code is ignored.
        requestSelectCenterActivityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    showMainActivity()
                }
                Activity.RESULT_CANCELED -> {
                    loginViewModel.signOut()
                }
            }
        }

        // Only a successful SELECT_CENTER start page acts here; other pages and errors leave the
        // login form showing.
        loginViewModel.appStartTypeResult.observe(this) {
            if (it is Result.Success) {
                if (it.data == AppStartPageType.SELECT_CENTER) {
                    showSelectCenterActivity()
                }
            }
        }
        loginViewModel.appStartTypeEvent.postValue(this)

        findViewById<ImageView?>(R.id.bkg_img)?.loadAvatar(
            "",
            R.drawable.bkg
        )

        findViewById<ImageView?>(R.id.masking_img)?.loadAvatar(
            "",
            R.drawable.masking_login
        )

        // Every result first clears both spinners and restores both labels, so neither button
        // stays in its logging-in state even when the result is neither Success nor Error.
        loginViewModel.loginResult.observe(this, {
            onLoginComplete()
            if (it is Result.Success) {
                handleLoginSuccess()
            } else if (it is Result.Error) {
                showError(it.error)
            }
        })

        // Each color uses the org override when there is one and falls back to the theme
        // attribute. When disabled, alpha becomes 128 of 255, so 0xFF2196F3 turns into 0x802196F3,
        // about half opacity.
        loginViewModel.isLoginEnabled.observe(this,  {
            val backgroundColor = orgConfig.loginButtonsBackgroundColor() ?: getColorFromAttr(
                this,
                R.attr.custom_login_button_color
            )
            val textColor = orgConfig.loginButtonsTextColor() ?: getColorFromAttr(
                this,
                R.attr.custom_login_button_text_color
            )
            findViewById<MaterialButton>(R.id.login).isEnabled = it
            findViewById<MaterialButton>(R.id.login).backgroundTintList =
                ColorStateList.valueOf(
                    if (!it) ColorUtils.setAlphaComponent(backgroundColor, 128) else backgroundColor
                )
            findViewById<MaterialButton>(R.id.login).setTextColor(
                if (!it) ColorUtils.setAlphaComponent(textColor, 128) else textColor
            )
        })

        // The version observer is only attached when the upgrade check has not run yet, so a
        // recreated screen does not show the alert again.
        if(!VersionHelper.isVersionUpgradeChecked) {
            loginViewModel.checkVersionResult.observe(this, {
                if (it is Result.Success) {
                    loginViewModel.showAlert(this, it.data)
                }
            })
        }
        initCheckOrgResult()

        val username = findViewById<EditText>(R.id.username)
        val password = findViewById<EditText>(R.id.password)
        // Text is restored from the view model before the listener is attached, so the restore
        // does not post the same value back.
        username.setText(loginViewModel.username.value ?: "")
        username.afterTextChanged {
            loginViewModel.username.postValue(it)
        }
        password.setText(loginViewModel.password.value ?: "")
        password.afterTextChanged {
            loginViewModel.password.postValue(it)
        }
        // Returning false leaves the Done key unconsumed, so the keyboard's default Done handling
        // still runs after login is requested.
        password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login()
            }
            return@setOnEditorActionListener false
        }

        findViewById<MaterialButton>(R.id.login).setOnClickListener(true) {
            login()
        }
        findViewById<MaterialButton>(R.id.guest_login).setOnClickListener(true) {
            guestLogin()
        }

        // The spinner tint comes only from the theme attribute, even when the org sets its own
        // button text color.
        findViewById<ProgressBar>(R.id.loading).indeterminateDrawable.colorFilter =
            PorterDuffColorFilter(
                getColorFromAttr(this,R.attr.custom_login_button_text_color),
                PorterDuff.Mode.SRC_IN
            )
        
        // Style guest loading spinner
        findViewById<ProgressBar>(R.id.guest_loading).indeterminateDrawable.colorFilter =
            PorterDuffColorFilter(
                getColorFromAttr(this, R.attr.custom_login_edit_text_color_4),
                PorterDuff.Mode.SRC_IN
            )
        
        // Show the back button only when the agency list page can be shown
        findViewById<IconTextView?>(R.id.back_button)?.apply {
            // Visibility is decided once, at creation, and is not updated while the screen is
            // showing.
            visibility = if (loginViewModel.canShowAgencyListPage(this@LoginActivity)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        
        // Set up back button click listener
        findViewById<IconTextView?>(R.id.back_button)?.setOnClickListener(true) {
            // Finishing here keeps the login screen off the back stack behind org selection.
            val intent = Intent(this, SelectOrgActivity::class.java)
            startActivity(intent)
            finish()
        }
        
        findViewById<ImageView>(R.id.input_alert).setOnClickListener(true) {
            loginViewModel.checkOrgEvent.postValue(Pair(LoginActionType.INFO, this))
        }
        // The info icon is tinted only when the org defines a button color; otherwise it keeps its
        // layout color.
        orgConfig.loginButtonsBackgroundColor()?.let {
            findViewById<ImageView>(R.id.input_alert)?.setColorFilter(it)
        }
        findViewById<TextView?>(R.id.txt_forget_password)?.setOnClickListener(true) {
            loginViewModel.checkOrgEvent.postValue(Pair(LoginActionType.FORGET_PASSWORD, this))
        }
        findViewById<TextView?>(R.id.txt_forget_login_name)?.setOnClickListener(true) {
            loginViewModel.checkOrgEvent.postValue(Pair(LoginActionType.FORGET_LOGIN_NAME, this))
        }
        // This broadcast goes out every time this activity is created.
        Intent().apply {
            action = BroadcastActions.FINISH_MAIN_ACTIVITY_ACTION
            sendBroadcast(this)
        }
    }

    /**
     * Dispatches each checked action; a failed check shows the init_org_error message, whichever
     * action started it.
     */
    private fun initCheckOrgResult() {
        loginViewModel.checkOrgResult.observe(this) { result ->
            if (result is Result.Success) {
                if (LoginActionType.LOGIN == result.data) {
                    // Login runs only while the form is enabled. A visible spinner means a request
                    // is already in flight, so repeated taps or Done presses do not send a second
                    // login until onLoginComplete hides it.
                    if (loginViewModel.isLoginEnabled.value == true) {
                        if (findViewById<ProgressBar>(R.id.loading).visibility != View.VISIBLE) {
                            findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
                            findViewById<MaterialButton>(R.id.login).setText(R.string.logging_in)
                            loginViewModel.login()
                        }
                    }
                } else if (LoginActionType.GUEST_LOGIN == result.data) {
                    // Guest login uses the same in-flight guard on its own spinner but does not
                    // look at isLoginEnabled.
                    if (findViewById<ProgressBar>(R.id.guest_loading).visibility != View.VISIBLE) {
                        findViewById<ProgressBar>(R.id.guest_loading).visibility = View.VISIBLE
                        findViewById<MaterialButton>(R.id.guest_login).setText(R.string.logging_in)
                        loginViewModel.guestLogin()
                    }
                } else if (LoginActionType.INFO == result.data) {
                    // The same URL appears in the message text and opens in a browser through an
                    // ACTION_VIEW intent.
                    ActiveAlertDialog.show(
                        context = this,
                        message = this.getString(R.string.login_alert, getAuiURL()),
                        positiveButton = resources.getString(R.string.open_the_site),
                        positiveButtonBlock = {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getAuiURL()))
                            this.startActivity(intent)
                        },
                        negativeButton = resources.getString(R.string.got_it))

                } else if (LoginActionType.FORGET_LOGIN_NAME == result.data) {
                    // Both forgot links open the same screen and differ only in the ForgetType
                    // value put in the extra.
                    startActivity(
                        Intent(this, ForgetPWDActivity::class.java).putExtra(
                            ForgetPWDActivityViewModel.FORGET_TYPE,
                            ForgetType.LOGIN_NAME.value
                        )
                    )
                } else if (LoginActionType.FORGET_PASSWORD == result.data) {
                    startActivity(
                        Intent(this, ForgetPWDActivity::class.java).putExtra(
                            ForgetPWDActivityViewModel.FORGET_TYPE,
                            ForgetType.PASSWORD.value
                        )
                    )
                }
            } else if (result is Result.Error) {
                val message = resources.getString(R.string.init_org_error)
                ErrorHelper(this, result.error).showErrorDialog(message)
            }
        }
    }

    /**
     * Joins the base URL, org code and a fixed path, so base "B" and code "X1" give
     * "B/X1/ActiveNet_Login".
     */
    internal fun getAuiURL(): String {
        return loginViewModel.auiUrl() + "/" + loginViewModel.selectOrgCode() + "/ActiveNet_Login"
    }

    /**
     * The view model decides the page after login; anything but SELECT_CENTER goes straight to the
     * main screen.
     */
    private fun handleLoginSuccess() {
        if (loginViewModel.showLoginSuccessPageType() == AppStartPageType.SELECT_CENTER) {
            showSelectCenterActivity()
        } else {
            showMainActivity()
        }
    }

    private fun showSelectCenterActivity() {
        val intent = Intent(this, SelectCenterActivity::class.java)
        intent.putExtra(REQUEST_CODE, REQUEST_CHOOSE_CENTER)
        // Launching through the registered launcher sends the picker's result back to the callback
        // set up in onCreate.
        requestSelectCenterActivityLauncher.launch(intent)
    }

    private fun showMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing means Back from the main screen does not return to the login form.
        finish()
    }

    private fun showError(err: Throwable) {
        ErrorHelper(this, err).showError()
    }

    private fun login() {
        loginViewModel.checkOrgEvent.postValue(Pair(LoginActionType.LOGIN, this))
    }

    private fun guestLogin() {
        loginViewModel.checkOrgEvent.postValue(Pair(LoginActionType.GUEST_LOGIN, this))
    }


    /**
     * Resets both buttons whichever one started the request, since loginResult does not say which
     * path produced it.
     */
    private fun onLoginComplete() {
        findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        findViewById<MaterialButton>(R.id.login).setText(R.string.login)
        findViewById<ProgressBar>(R.id.guest_loading).visibility = View.GONE
        findViewById<MaterialButton>(R.id.guest_login).setText(R.string.continue_as_a_guest)
    }
}
