package com.pelvivio.link.ui.notification

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvivio.commonmodules.biz.login.model.ILoginManager
import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.link.ActiveLinkApplication
import com.pelvivio.link.R
import com.pelvivio.link.ui.notification.detail.NotificationDetailActivity
import com.pelvivio.networkmodule.network.RetrofitFactory
import commonmodules.biz.network.Result
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val server = StubServer()
    private val app get() = RuntimeEnvironment.getApplication() as ActiveLinkApplication
    private val di get() = app.di.direct

    @Before
    fun signIn() {
        System.setProperty(RetrofitFactory.SERVER_PROPERTY, "127.0.0.1:${server.start(0)}")
        runBlocking {
            val orgs = di.instance<ISelectOrgManager>()
            orgs.saveSelectOrg((orgs.fetchOrgList() as Result.Success).data.first { it.code == "riverside" })
            di.instance<ILoginManager>().login("alex", "alex123")
        }
        idle()
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty(RetrofitFactory.SERVER_PROPERTY)
    }

    private fun idle() {
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }

    private fun unreadCountsSent() = shadowOf(app).broadcastIntents
        .filter { it.action == "com.quarolor.unreadnotificationcount" }.map { it.getIntExtra("UNREAD_NOTIFICATION_KEY", -1) }

    @Test
    fun openingAnUnreadNotificationReadsItAndSendsTheUnreadCount() {
        val intent = Intent(app, NotificationDetailActivity::class.java)
            .putExtra("notification_id", 4002).putExtra("UNREAD_NOTIFICATION_KEY", false)
        val activity = Robolectric.buildActivity(NotificationDetailActivity::class.java, intent).setup().get()
        idle()
        assertEquals("Pool closure", activity.requireViewById<TextView>(R.id.notification_detail_subject).text.toString())
        assertEquals(true, server.store.notifications.first { it.id == 4002 }.isRead)
        assertEquals(listOf(1), unreadCountsSent())
    }

    @Test
    fun theListShowsReadStateAndReadAllReadsEverything() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NotificationsFragment()).commitNow()
        idle()
        val list = host.requireViewById<RecyclerView>(R.id.notifications_list)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(3, list.adapter!!.itemCount)
        val dots = (0 until list.childCount).map { list.getChildAt(it).requireViewById<View>(R.id.notification_unread_dot).visibility }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), dots)
        host.requireViewById<View>(R.id.notifications_read_all).performClick()
        idle()
        assertEquals(0, server.store.notifications.count { it.customerId == 1001 && !it.isRead })
        assertEquals(listOf(2, 0), unreadCountsSent())
        assertEquals(View.GONE, host.requireViewById<View>(R.id.notifications_read_all).visibility)
    }

    @Test
    fun aPushMessageShowsANotificationWhoseTapOpensItsDetail() {
        Robolectric.setupService(com.pelvivio.link.biz.fcm.service.ALFirebaseMessagingService::class.java).onMessageReceived(
            com.google.firebase.messaging.RemoteMessage(mapOf("notification_id" to "4002", "activity_date_id" to "0", "body" to "Pool")))
        val posted = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single()
        posted.contentIntent.send()
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java, started.first()).setup().get()
        idle()
        assertEquals("Pool closure", detail.requireViewById<TextView>(R.id.notification_detail_subject).text.toString())
    }

    @Test
    fun signInRegistersThePushTokenAndSignOutUnregistersIt() {
        assertEquals(listOf("ACAP_riverside 1001"), server.store.pushRegistrations.map { "${it.appName} ${it.ausId}" })
        di.instance<IUserManager>().signOutLoginUser()
        idle()
        assertEquals(0, server.store.pushRegistrations.size)
    }
}
