/*
 * Account settings screen that shows the signed-in user's name and avatar, links to the favourite
 * and completed-classes screens, and signs the user out. Dependencies, including the ViewModel
 * factory, come from the closest Kodein DI container. The three counts come from the view model:
 * onStart shows a progress bar and posts a load event, and the observer registered in onCreate
 * hides the bar, then either fills the count labels or shows an error. Because onStart runs each
 * time the screen becomes visible, the counts are reloaded on every return to it.
 */
package com.pelvivio.link.ui.setting

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelvivio.commonmodules.biz.setting.account.data.MyAccountEntity
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.commonmodules.ui.setting.AccountActivityViewModel
import com.pelvivio.commonmodules.ui.views.hideProgress
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.commonmodules.ui.views.showProgress
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.loadAvatarById
import com.pelvivio.link.ui.facility.FavorFacilityActivity
import com.pelvivio.link.ui.login.LoginActivity
import com.pelvivio.link.ui.setting.myaccount.completedclasses.CompletedClassesActivity
import com.pelvivio.link.ui.setting.myaccount.favoriteactivities.FavoriteActivitiesActivity
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.joanzapata.iconify.widget.IconTextView
import commonmodules.biz.network.Result
import commonmodules.ui.ErrorHelper
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class AccountActivity : AppCompatActivity(), DIAware {
    override val di: DI by closestDI()

    private val userManager: IUserManager by instance()
    private val user: IActiveUserForActiveLink by instance()

    /**
     * The factory comes from DI, so the view model's own dependencies are supplied by the
     * container rather than built here.
     */
    private val viewModel: AccountActivityViewModel by viewModels {
        di.direct.instance<ViewModelProvider.Factory>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account)

        findViewById<IconTextView>(R.id.ic_back)
            ?.setOnClickListener(true) {
                onBackPressed()
            }

        findViewById<MaterialButton>(R.id.sign_out)?.setOnClickListener(true) {
            logout()
        }

        val userInfo = user.userInfo
        val avatar = userInfo?.avatar ?: ""

        // The name is shown as "first last", and it is empty when there is no user info.
        findViewById<TextView>(R.id.username)?.text =
            userInfo?.let { return@let "${it.firstName} ${it.lastName}" }.orEmpty()
        findViewById<ImageView>(R.id.user_avatar_bg)
            ?.let {
                it.loadAvatarById(avatar)
            }
        // The same avatar id is loaded twice: plain into the background view and round into the
        // foreground view.
        findViewById<ImageView>(R.id.user_avatar)
            ?.let {
                it.loadAvatarById(avatar, isCircle = true)
            }

        findViewById<TextView>(R.id.app_version)?.text = getString(R.string.app_version) + " 2.1.0"

        initItems()

        viewModel.loadResult.observe(this, object : Observer<Result<MyAccountEntity>> {
            override fun onChanged(result: Result<MyAccountEntity>) {
                // The progress bar is hidden on every emission, whether it is a success or an
                // error, so it never stays on screen after a result.
                findViewById<ProgressBar>(R.id.progressBar)?.run { hideProgress(this@AccountActivity) }

                // On error, the error is shown through ErrorHelper and the count labels keep their
                // previous text.
                when (result) {
                    is Result.Success -> handleSuccess(result.data)
                    is Result.Error -> ErrorHelper(this@AccountActivity, result.error).showError()
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()

        findViewById<ProgressBar>(R.id.progressBar)?.run {
            showProgress(this@AccountActivity)
        }
        // The null value only serves as a trigger. postValue delivers it later on the main thread,
        // and the result comes back through loadResult.
        viewModel.loadEvent.postValue(null)
    }

    private fun initItems() {
        findViewById<LinearLayout>(R.id.container_fav_facility)?.setOnClickListener(true) {
            startActivity(Intent(this, FavorFacilityActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.container_fav_activity)?.setOnClickListener(true) {
            startActivity(Intent(this, FavoriteActivitiesActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.container_activity_completed)?.setOnClickListener(true) {
            startActivity(Intent(this, CompletedClassesActivity::class.java))
        }
    }

    /**
     * Each count is written as its plain decimal number, so a count of 3 is shown as "3".
     */
    private fun handleSuccess(data: MyAccountEntity) {

        data.apply {
            findViewById<TextView>(R.id.txt_fav_activities_count)?.text =
                this.favoriteActivityCount.toString()
            findViewById<TextView>(R.id.txt_fav_facilities_count)?.text =
                this.favoriteFacilityCount.toString()
            findViewById<TextView>(R.id.txt_activity_count)?.text =
                this.completedActivityCount.toString()
        }
    }

    private fun logout() {
        // Signs out first, so the login screen opens with no active user. RESULT_OK is then set
        // for the caller before this screen finishes.
        userManager.signOutLoginUser()

        startActivity(Intent(this, LoginActivity::class.java))
        setResult(RESULT_OK)
        finish()

        // Clears Glide's in-memory image cache, so images loaded for the signed-out user, such as
        // the avatar, are not served from memory afterwards.
        Glide.get(this).clearMemory()
    }

}
