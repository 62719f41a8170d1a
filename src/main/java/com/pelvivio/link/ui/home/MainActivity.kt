package com.pelvivio.link.ui.home

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.pelvivio.commonmodules.biz.user.model.BottomTabId
import com.pelvivio.commonmodules.biz.utils.BroadcastActions
import com.pelvivio.commonmodules.biz.utils.VersionHelper
import com.pelvivio.commonmodules.ui.CommonApplication
import com.pelvivio.link.R
import com.pelvivio.link.biz.fcm.model.ALNotificationHelper
import com.pelvivio.link.ui.notification.detail.NotificationDetailActivity
import com.quarolor.facility.biz.ui.FacilitiesViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import commonmodules.biz.network.Result
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.direct
import org.kodein.di.instance

class MainActivity : AppCompatActivity(), HomeActivityDelegate, DIAware {
    override val di by closestDI()

    private val nav_view: BottomNavigationView get() = findViewById(R.id.nav_view)

    private val viewModel: MainActivityViewModel by viewModels {
        di.direct.instance<ViewModelProvider.Factory>()
    }

    private val facilitiesViewModel: FacilitiesViewModel by viewModels {
        di.direct.instance<ViewModelProvider.Factory>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initBottomNav()
        initNotification()
        checkVersionUpgrade()
    }

    private fun initNotification() {
        intent?.let {
            handleNotificationIntent(it)
        }

        // Non-success results are dropped, so the badge keeps its previous number.
        viewModel.loadNotificationUnreadCountResult.observe(this, { result ->
            if (result is Result.Success) {
                updateBadgeNum(result.data)
            }
        })

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.quarolor.unreadnotificationcount")
        // Not exported, so only broadcasts sent from inside this app reach the badge updater. Both
        // receivers are registered in onCreate and unregistered in onDestroy; keep that pairing or
        // the second unregister fails.
        ContextCompat.registerReceiver(this, unreadCountStateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        val signOutIntentFilter = IntentFilter()
        signOutIntentFilter.addAction(BroadcastActions.FINISH_MAIN_ACTIVITY_ACTION)
        ContextCompat.registerReceiver(this, signOutReceiver, signOutIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun initBottomNav() {
        nav_view?.let { bottomNavView ->
            val navMenuNotification = bottomNavView.menu?.findItem(R.id.menu_navigation_notifications)
            // Visibility must be set before restoring the last tab, because selectBottomNavMenu
            // skips hidden items.
            navMenuNotification?.isVisible = viewModel.canShowNotifications()
        }

        val navController = findNavController(R.id.nav_host_fragment)

        nav_view?.setupWithNavController(navController)

        // restore last selected tab id when user enters the app
        if (viewModel.showAutoSelectLastSelectedTab()) {
            val selectedTabId: BottomTabId = viewModel.getLastSelectedTabId()

            if (selectedTabId != BottomTabId.UNKNOWN) {
                when (selectedTabId) {
                    BottomTabId.HOME -> {
                        selectBottomNavMenu(R.id.menu_navigation_home)
                    }

                    BottomTabId.SCHEDULE -> {
                        selectBottomNavMenu(R.id.menu_navigation_schedule)
                    }

                    BottomTabId.FACILITY -> {
                        selectBottomNavMenu(R.id.menu_navigation_facilities)
                    }

                    BottomTabId.NOTIFICATIONS -> {
                        selectBottomNavMenu(R.id.menu_navigation_notifications)
                    }

                    else -> {}
                }
            }
        }

        // listen to the bottom nav tab changes
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.menu_navigation_home -> {
                    viewModel.saveLastSelectedTabId(BottomTabId.HOME)
                }

                R.id.menu_navigation_schedule -> {
                    viewModel.saveLastSelectedTabId(BottomTabId.SCHEDULE)
                }

                R.id.menu_navigation_facilities -> {
                    viewModel.saveLastSelectedTabId(BottomTabId.FACILITY)
                }

                R.id.menu_navigation_notifications -> {
                    viewModel.saveLastSelectedTabId(BottomTabId.NOTIFICATIONS)
                }
            }

            // Every destination change, including to screens that are not tabs, requests a fresh
            // unread count.
            viewModel.loadNotificationUnreadCountEvent.postValue(null)
        }

    }


    override fun onStart() {
        super.onStart()
        CommonApplication.mainActivityIsRunning = true
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(unreadCountStateReceiver)
        unregisterReceiver(signOutReceiver)
    }

    companion object {
        private const val MAX_BADGE_CHARACTER_COUNT = 3
        const val KEY_VISIT_FACILITIES = "key_visit_facilities"
    }


    private val unreadCountStateReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { // Get extra data included in the Intent
            // A broadcast without the extra counts as zero, which clears the badge and cancels all
            // notifications.
            val count = intent.getIntExtra("UNREAD_NOTIFICATION_KEY", 0)
            updateBadgeNum(count)
        }
    }

    /**
     * A count of zero also cancels every notification this app has posted, not just the badge. The
     * Material badge is then kept, hidden, rather than removed.
     */
    private fun updateBadgeNum(count: Int) {
        if (count == 0) {
            resetAppIconBadgeNumber()
        }
        nav_view.getOrCreateBadge(R.id.menu_navigation_notifications).apply {
            // With 3 characters the badge shows at most 99 and turns larger counts into "99+",
            // e.g. 150 shows as "99+".
            maxCharacterCount = MAX_BADGE_CHARACTER_COUNT
            number = count
            isVisible = count > 0
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The facilities flag wins; such an intent is never treated as a push notification.
        if (intent?.getBooleanExtra(KEY_VISIT_FACILITIES, false) == true) {
            selectBottomNavMenu(R.id.menu_navigation_facilities)
        } else {
            // push notification
            intent?.let {
                handleNotificationIntent(it)
            }
        }
    }

    override fun showBottomNav(show: Boolean) {
        val navTab = findViewById<MaterialCardView>(R.id.nav_tab)
        navTab.visibility = if (show) {
            View.VISIBLE
        } else {
            // GONE also releases the tab bar's layout space.
            View.GONE
        }
    }

    /**
     * Only visible items can be selected, so a hidden notifications tab is never restored or
     * opened.
     */
    override fun selectBottomNavMenu(itemId: Int) {
        val navMenuItem = nav_view?.menu?.findItem(itemId)
        val canVisit = navMenuItem?.isVisible == true
        if (canVisit) {
            nav_view.selectedItemId = itemId
        }
    }

    private fun handleNotificationIntent(intent: Intent) {
        val hasPushNotification = intent.getBooleanExtra(ALNotificationHelper.KEY_DEFAULT_NOTIFICATION, false)
        // Intents without the push flag, including normal launches, are ignored. The notification
        // opens in its detail screen with the same extras, not in this activity again.
        if (!hasPushNotification) return
        startActivity(Intent(intent).setClass(this, NotificationDetailActivity::class.java))
    }

    private val signOutReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any broadcast with this action closes the activity, whatever its extras.
            finish()
        }
    }

    private fun resetAppIconBadgeNumber() {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    private fun checkVersionUpgrade() {
        // The result is observed only while the upgrade check has not been recorded, and the alert
        // appears only on success.
        if (!VersionHelper.isVersionUpgradeChecked) {
            viewModel.checkVersionResult.observe(this, { result ->
                if (result is Result.Success) {
                    viewModel.showAlert(this@MainActivity, result.data)
                }
            })
        }
    }

}
