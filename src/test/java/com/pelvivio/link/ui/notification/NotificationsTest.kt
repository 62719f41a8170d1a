/*
 * Covers the Notifications tab, its detail screen, the navigation badge and push messages, with
 * alex signed in at Downtown Center before each test. Assertions compare the badge on the bottom
 * navigation with unread counts in the server's store, so both the screen and the server must
 * agree after each step. Some tests bypass the UI, building MainActivity with notification extras
 * or signing out through the user manager, to check one path alone.
 */
package com.pelvivio.link.ui.notification

import android.content.Intent
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.link.ActiveLinkApplication
import com.pelvivio.link.R
import com.pelvivio.link.biz.fcm.model.ALNotificationHelper
import com.pelvivio.link.ui.home.MainActivity
import com.pelvivio.link.ui.login.LoginActivity
import com.pelvivio.link.ui.notification.detail.NotificationDetailActivity
import com.pelvivio.link.ui.schedule.activityDetail.ActivityDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.runner.Device

/** The Notifications tab, its detail, the badge and push messages, run from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private lateinit var device: Device
    private val store get() = device.server.store

    @Before
    fun signIn() {
        device = Device.start()
        device.steps("click Riverside Sports", "type username alex", "type password alex123", "click login",
            "click Downtown Center", "click select_center_done")
    }

    @After
    fun stop() {
        device.stop()
    }

    /**
     * Reads the notifications badge on the bottom navigation: its number when visible, otherwise
     * 0; the !! fails the test if no badge exists.
     */
    private fun badge() = device.activity.findViewById<BottomNavigationView>(R.id.nav_view)
        .getBadge(R.id.menu_navigation_notifications)!!.let { if (it.isVisible) it.number else 0 }

    /**
     * Counts alex's unread notifications in the server's store.
     */
    private fun unread() = store.notifications.count { it.customerId == 1001 && !it.isRead }

    @Test
    fun theBadgeCountsTheUnreadAndOpeningOneReadsItAndLowersTheBadge() {
        // Alex starts with two unread notifications.
        assertEquals(2, badge())
        device.steps("click menu_navigation_notifications", "expect Spin Class today", "click Pool closure",
            "expect The Lap Pool closes early on Sunday.")
        // Opening the detail must mark notification 4002 read on the server.
        assertEquals(true, store.notifications.first { it.id == 4002 }.isRead)
        device.step("back")
        // Going back must drop the badge by one, from 2 to 1.
        assertEquals(1, badge())
    }

    @Test
    fun readAllReadsEverythingAndClearsTheBadge() {
        device.steps("click menu_navigation_notifications", "click notifications_read_all")
        assertEquals(0, unread())
        assertEquals(0, badge())
        // The Read All action must be hidden once nothing is unread.
        assertFalse(device.screen().contains("Read All"))
    }

    @Test
    fun aPushMessageTapOpensTheNotificationOrTheActivityItNames() {
        // A push naming notification 4003 opens that notification's detail.
        device.steps("push notification_id=4003;activity_date_id=0;body=Spin Class starts at 6:00 PM.", "notification starts at")
        assertEquals(NotificationDetailActivity::class.java, device.activity.javaClass)
        assertEquals("Spin Class today", device.activity.requireViewById<TextView>(R.id.notification_detail_subject).text.toString())
        // Opening it must leave one unread on the server.
        assertEquals(1, unread())
        // A push with no notification id but activity date 1210 opens that activity's detail
        // instead.
        device.steps("back", "push activity_date_id=1210;body=A spot opened.", "notification A spot")
        assertEquals(ActivityDetailActivity::class.java, device.activity.javaClass)
        device.step("expect High-energy indoor cycling.")
    }

    @Test
    fun aNotificationHandedToTheMainScreenOpensItsDetail() {
        // MainActivity is built directly with the default-notification flag and id 4002, as a
        // launch from a notification would pass them.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(device.activity, MainActivity::class.java)
            .putExtra(ALNotificationHelper.KEY_DEFAULT_NOTIFICATION, true).putExtra(ALNotificationHelper.KEY_NOTIFICATION_ID, 4002)).setup()
        // The main screen must have started the detail screen with the same id.
        val opened = shadowOf(main.get()).nextStartedActivity
        assertEquals(NotificationDetailActivity::class.java.name, opened.component?.className)
        assertEquals(4002, opened.getIntExtra(ALNotificationHelper.KEY_NOTIFICATION_ID, 0))
    }

    @Test
    fun signingOutOfflineLeavesThePushTokenWithoutACrash() {
        val crashes = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions thrown on any thread during sign-out are collected instead of killing the
        // test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            device.steps("offline", "click user_avatar", "click sign_out")
        } finally {
            // The previous handler is restored even if a step throws.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(LoginActivity::class.java, device.activity.javaClass)
        // Sign-out must end on the login screen and throw nothing on any thread.
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun signInRegistersThePushTokenAndSignOutUnregistersIt() {
        // Each registration is rendered as appName and ausId; alex's one registration is expected
        // as "ACAP_riverside 1001".
        assertEquals(listOf("ACAP_riverside 1001"), store.pushRegistrations.map { "${it.appName} ${it.ausId}" })
        (RuntimeEnvironment.getApplication() as ActiveLinkApplication).di.direct.instance<IUserManager>().signOutLoginUser()
        // Lets pending work run so the removal has reached the store before the count is read.
        device.idle()
        assertEquals(0, store.pushRegistrations.size)
    }
}
