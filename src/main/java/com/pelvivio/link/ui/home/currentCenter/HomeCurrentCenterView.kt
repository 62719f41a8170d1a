/*
 * A home-screen card showing the current center's name and today's opening times, fed by a
 * HomeCurrentCenterViewModel taken from the closest DI container. Observers and the card click are
 * wired only in onLifecycleOwnerAttached, so that must run before loadCurrentCenter results can
 * reach the text views. loadCurrentCenter sends the start of the current day to the view model,
 * which answers through loadCurrentCenterResult. A card tap, or the view model reporting that a
 * center must be selected, both fire onCurrentCenterClickListener. handleSelectCenterCancelled
 * signs out and opens login when no center is stored.
 */
package com.pelvivio.link.ui.home.currentCenter

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.pelvivio.commonmodules.biz.setting.model.Center
import com.pelvivio.commonmodules.ui.views.setOnClickListener
import com.pelvivio.link.R
import com.pelvivio.link.biz.user.model.ServerTimeManager
import com.pelvivio.link.common.ui.mvvmCustomView.MvvmCustomView
import com.pelvivio.link.ui.login.LoginActivity
import com.google.android.material.card.MaterialCardView

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class HomeCurrentCenterView(context: Context, attributeSet: AttributeSet) :
    MvvmCustomView(context, attributeSet), DIAware {

    override val di: DI by closestDI()
    private val viewModel: HomeCurrentCenterViewModel by instance()

    /**
     * Set by the host; while it is null, taps and selection-lost events do nothing.
     */
    var onCurrentCenterClickListener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.home_current_center_view, this)
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        viewModel.loadCurrentCenterResult.observe(lifecycleOwner, Observer<Center> { center ->
            findViewById<TextView>(R.id.center_name).apply {
                text = center.centerName()
            }
            findViewById<TextView>(R.id.open_times).apply {
                text = center.openTimes(resources.getString(R.string.today_closed),
                        resources.getString(R.string.today_open_24_hours),
                        resources.getString(R.string.today_open))
            }
        })
        viewModel.selectCenterLostEvent.observe(lifecycleOwner, object: Observer<Boolean>{
            override fun onChanged(result: Boolean) {
                // Only a true value opens the selection; false leaves the card as it is.
                if(result == true) {
                    onCurrentCenterClickListener?.invoke()
                }
            }
        })
        findViewById<MaterialCardView>(R.id.card_current_center).apply {
            setOnClickListener(true) {
                onCurrentCenterClickListener?.invoke()
            }
        }
    }

    fun loadCurrentCenter() {
        // postValue works from any thread, but if several values are posted before delivery only
        // the last one reaches the switchMap.
        viewModel.loadCurrentCenterEvent.postValue(ServerTimeManager.currentDateStart(context))
    }

    fun handleSelectCenterCancelled() {
        if(viewModel.isCancelShouldLogout()) {
            viewModel.logout()
            (context as? AppCompatActivity)?.let {
                it.startActivity(Intent(context, LoginActivity::class.java))
                it.finish()
            }
        }
    }
}
