/*
 * Shows the signed-in user's avatar and routes taps on it. Once a lifecycle owner is attached, the
 * view observes the injected view model's user info. Each emission loads the avatar as a circle,
 * stores the entity and rebinds the tap handler. A tap either signs out and restarts at the login
 * screen, or opens the account screen with the stored entity for a result.
 */
package com.pelvivio.link.common.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.pelvivio.commonmodules.biz.user.data.entity.CustomerInfoEntity
import com.pelvivio.commonmodules.biz.user.model.UserAvatarNext
import com.pelvivio.commonmodules.biz.user.model.UserAvatarViewModel
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.common.ui.mvvmCustomView.MvvmCustomView
import com.pelvivio.link.ui.home.HomeFragment
import com.pelvivio.link.ui.login.LoginActivity
import com.pelvivio.link.ui.setting.AccountActivity
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

/** user avatar custom view ***/
class UserAvatar @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
        MvvmCustomView(context, attrs), DIAware {
    override val di: DI by closestDI()
    private val viewModel: UserAvatarViewModel by instance()
    private lateinit var customerInfo :CustomerInfoEntity
    private lateinit var hostActivity :Activity

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        // The owner must be an Activity; any other owner makes this cast throw.
        hostActivity = lifecycleOwner as Activity
        viewModel.userInfo.observe(lifecycleOwner, Observer<CustomerInfoEntity> {

            this.findViewById<ImageView>(R.id.user_avatar)?.loadAvatarById(it.avatar?:"", isCircle = true)
            // customerInfo is assigned before the tap handler is bound, so a tap never reads it
            // uninitialized.
            customerInfo = it
            initAction()
        })
    }

    private fun initAction() {
        this.findViewById<ImageView>(R.id.user_avatar)?.setOnClickListener(true) {
            when(viewModel.userAvatarNext) {
                UserAvatarNext.Login -> {
                    // Signs out first, then finishes the host after launching login, so the host
                    // is closed rather than left behind it.
                    viewModel.signOut()
                    val loginIntent = Intent(context, LoginActivity::class.java)
                    hostActivity.startActivity(loginIntent)
                    hostActivity.finish()
                }
                UserAvatarNext.MyAccount -> {
                    val accountIntent =  Intent(context, AccountActivity::class.java)
                    accountIntent.putExtra(HomeFragment.USER_INFO, customerInfo)
                    // The result arrives in the host Activity's onActivityResult with request code
                    // REQUEST_SIGN_OUT, not in this view.
                    hostActivity.startActivityForResult(accountIntent, HomeFragment.REQUEST_SIGN_OUT)
                }
            }
        }
    }

    init {
        // Inflates the layout holding the user_avatar ImageView that the observer and tap handler
        // look up; without it, findViewById returns null and both silently do nothing.
        inflate(context, R.layout.sample_user_avatar, this);
    }
}
