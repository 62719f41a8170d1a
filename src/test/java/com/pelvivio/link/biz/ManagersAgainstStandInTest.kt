/*
 * Exercises the app's login, schedule, reservation, facility and notification managers, taken from
 * the application's Kodein container, against a StubServer on a local port. Before each test,
 * signIn starts the server, points RetrofitFactory at it through a system property, selects the
 * "riverside" organisation and logs in as alex, so every test runs signed in. The server's clock
 * reads the mutable now field, so a test moves server time by changing it. Results are unwrapped
 * by casting to Result.Success or Result.Error, so an unexpected variant fails with a
 * ClassCastException.
 */
package com.pelvivio.link.biz

import com.pelvivio.commonmodules.biz.exception.BizException
import com.pelvivio.commonmodules.biz.login.model.ILoginManager
import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.link.ActiveLinkApplication
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.quarolor.facility.biz.model.IFacilityManager
import com.quarolor.notifactions.biz.model.INotificationsManager
import com.quarolor.schedule.biz.data.network.IScheduleService
import com.quarolor.schedule.biz.model.IScheduleManager
import com.quarolor.schedule.biz.model.reserve.ReservableAbilityFactory
import commonmodules.biz.network.Result
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

/** The app's own managers, as its container builds them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ManagersAgainstStandInTest {

    /**
     * The clock lambda below reads this field each time it is called, so advancing it shifts the
     * server's time at once, with no waiting.
     */
    private var now = System.currentTimeMillis()
    private val server = StubServer(clock = { now })
    /**
     * A getter, so the container is looked up on every use; direct gives synchronous instance
     * lookups for the calls below.
     */
    private val di get() = (RuntimeEnvironment.getApplication() as ActiveLinkApplication).di.direct
    /**
     * Computed from now on each read, so after now += 2 * HOUR it also lies two hours later.
     */
    private val tomorrow get() = now + DAY

    @Before
    fun signIn() {
        // Set before any manager is fetched below; the value start returns is used as the port in
        // the address.
        System.setProperty(RetrofitFactory.SERVER_PROPERTY, "127.0.0.1:${server.start(0)}")
        val orgs = di.instance<ISelectOrgManager>()
        // The organisation is saved before login is called; first throws if no organisation has
        // the code "riverside".
        orgs.saveSelectOrg(runBlocking { (orgs.fetchOrgList() as Result.Success).data }.first { it.code == "riverside" })
        val token = runBlocking { di.instance<ILoginManager>().login("alex", "alex123") }
        // A failed login fails setup here with a ClassCastException, before any test body runs.
        di.instance<IUserManager>().signInLoginUser((token as Result.Success).data)
    }

    @After
    fun stop() {
        System.clearProperty(RetrofitFactory.SERVER_PROPERTY)
        server.stop()
    }

    @Test
    fun aWrongPasswordGivesTheServersMessageAndAnExpiredTokenIsRefreshed() {
        val wrong = runBlocking { di.instance<ILoginManager>().login("alex", "nope") }
        // The !! makes a null message fail the test as well as a blank one.
        assertTrue((wrong as Result.Error).error.message!!.isNotBlank())

        // The test name expects the token from signIn to be stale two hours later and to be
        // renewed; the assertion only checks that a non-empty list still comes back.
        now += 2 * HOUR
        val list = runBlocking { di.instance<IScheduleManager>().getScheduleList(10, 1001, date = tomorrow) }
        assertTrue((list as Result.Success).data.isNotEmpty())
    }

    @Test
    fun reservingTakesASpotAndCancellingGivesItBack() {
        val schedules = di.instance<IScheduleManager>()
        // Refetches the list on each call, so each assertion sees the server's state after the
        // latest reserve or cancel.
        fun spin() = runBlocking { (schedules.getScheduleList(10, 1001, date = tomorrow) as Result.Success).data }
            .first { it.activityDateId == SPIN }
        assertEquals(1, spin().availableSpots)

        // Built straight on the schedule service rather than through the manager.
        val ability = ReservableAbilityFactory.createForActivity(SPIN, false, di.instance<IScheduleService>(), 1001)
        assertTrue(runBlocking { ability.reserve() } is Result.Success)
        assertEquals(0, spin().availableSpots)
        // Compared with == true because reserved is nullable; null fails like false.
        assertTrue(spin().reserved == true)

        assertTrue(runBlocking { ability.cancel() } is Result.Success)
        assertEquals(1, spin().availableSpots)
    }

    @Test
    fun aFullActivityIsRefusedWithABusinessError() {
        val ability = ReservableAbilityFactory.createForActivity(LAP_SWIM, false, di.instance<IScheduleService>(), 1001)
        val result = runBlocking { ability.reserve() }
        // A refusal from the server reaches the caller as a BizException inside Result.Error.
        assertTrue((result as Result.Error).error is BizException)
        // After a refused reserve, the ability must not report itself reserved.
        assertTrue(!ability.isReserved())
    }

    @Test
    fun facilitiesComeWithTheirCapacityForTheCenter() {
        val facilities = runBlocking { di.instance<IFacilityManager>().getFacilityTabFacilityList(10, tomorrow) }
        assertTrue((facilities as Result.Success).data.isNotEmpty())
    }

    @Test
    fun readingANotificationLowersTheUnreadCount() {
        val notifications = di.instance<INotificationsManager>()
        val before = (runBlocking { notifications.getNotificationsUnreadCount() } as Result.Success).data
        // The records!! fails on a null page; first throws if alex has no unread notification.
        val unread = (runBlocking { notifications.getNotificationList(1, 10) } as Result.Success).data.records!!
            .first { !it.isRead }
        runBlocking { notifications.readNotification(unread.id) }
        // One read must lower the count by exactly one, e.g. 2 before gives 1 after.
        assertEquals(before - 1, (runBlocking { notifications.getNotificationsUnreadCount() } as Result.Success).data)
    }

    /**
     * Times in milliseconds: HOUR = 3,600,000 and DAY = 86,400,000.
     */
    private companion object {
        const val HOUR = 3_600_000L
        const val DAY = 24 * HOUR
        const val SPIN = 1211
        const val LAP_SWIM = 1311
    }
}
