/*
 * Tells the user with an alert that their login token has expired. Confirming the alert signs the
 * user out through the injected IUserManager, finishes this activity and opens LoginActivity.
 */
package com.pelvivio.link.common.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.pelvivio.link.R
import com.pelvivio.link.ui.login.LoginActivity
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class TokenExpiredActivity : AppCompatActivity(), DIAware {
    override val di: DI by closestDI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_token_expired)
        // A tap outside the activity does not finish it, so the dialog's button is the way to
        // leave.
        setFinishOnTouchOutside(false)
        val userManager by instance<IUserManager>()
        ActiveAlertDialog.show(
            this, getString(R.string.token_expired_dialog_title), null, false,
            getString(R.string.ok), positiveButtonBlock = {
            userManager.signOutLoginUser()
            finish()
            startActivity(Intent(this, LoginActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK replaces the whole task, so back navigation
                // cannot return to screens opened under the expired token.
                addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            })
        })
    }

}
