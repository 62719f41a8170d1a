/*
 * Walks the app from its LAUNCHER activity through organisation choice, sign-in, password help,
 * the upgrade check and center choice to the home screen, using Device steps against the server's
 * store. Before each test, launch resets VersionHelper's checked flag and then starts a new
 * Device; stop stops the server. Tests assert on several things: the class of the top activity,
 * managers taken from the app's Kodein container through di, the store's sessions, outbox and
 * version rule, and intents that no activity could handle, which collect in device.elsewhere.
 */
package com.pelvivio.link.ui.start

import android.content.ContextWrapper
import android.content.res.Resources
import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.commonmodules.biz.user.model.AppStartPageType
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForAppStart
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.commonmodules.biz.utils.VersionHelper
import com.pelvivio.link.ActiveLinkApplication
import com.pelvivio.link.R
import com.pelvivio.link.ui.home.MainActivity
import com.pelvivio.link.ui.login.LoginActivity
import com.pelvivio.link.ui.setting.SelectCenterActivity
import com.pelvivio.link.ui.setting.forgetpwd.CustomTypefaceSpan
import com.pelvivio.link.ui.setting.forgetpwd.ForgetPWDSendSuccessActivity
import commonmodules.biz.network.Result
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.runner.Device

/** The way from launch to the home screen, run from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var device: Device
    /**
     * A getter, so every use reads the container of the application Robolectric has at that
     * moment.
     */
    private val di get() = (RuntimeEnvironment.getApplication() as ActiveLinkApplication).di.direct
    private val store get() = device.server.store

    @Before
    fun launch() {
        // A new app process: the upgrade rule has not been asked for yet.
        VersionHelper::class.java.getDeclaredField("sIsVersionChecked").apply { isAccessible = true }.setBoolean(null, false)
        device = Device.start()
    }

    @After
    fun stop() {
        device.stop()
    }

    /**
     * Ends on SelectCenterActivity with taylor signed in, as the sign-in test below shows; tests
     * that need the center list start here.
     */
    private fun signIn() = device.steps("click Lakeshore Rec", "type username taylor", "type password taylor123", "click login")

    @Test
    fun eachGatewayListsItsOwnOrganisationsAndALostNetworkCanBeRetried() {
        // Names come in screen order, so this checks both which organisations the gateway lists
        // and their order.
        assertEquals(listOf("Riverside Sports", "Lakeshore Rec"), Regex("#name \"(.*)\"").findAll(device.screen()).map { it.groupValues[1] }.toList())
        device.steps("click Lakeshore Rec")
        // The !! makes a missing selection fail the test with an exception instead of comparing
        // nulls.
        val org = di.instance<ISelectOrgManager>().selectOrg!!
        assertEquals("lakeshore" to true, org.code to org.isCa)
        // Offline, going back to the list shows the network error. After going online, retry loads
        // the list again, and picking Riverside replaces the earlier selection.
        device.steps("offline", "click back_button", "expect Network error", "online", "click retry_button", "click Riverside Sports")
        assertEquals(LoginActivity::class.java, device.activity.javaClass)
        assertEquals("riverside", di.instance<ISelectOrgManager>().selectOrg!!.code)
    }

    @Test
    fun theAppSettingsFixedOrganisationIsSelectedWithoutTheList() {
        val app = RuntimeEnvironment.getApplication()
        // Only getResources is overridden, so every other call on this context goes to the
        // application.
        val settings = object : ContextWrapper(app) {
            val fixed = object : Resources(app.resources.assets, app.resources.displayMetrics, app.resources.configuration) {
                // Each override changes a single id and hands all others to the real resources:
                // the list page is off, the agency id is 2 and the location is "CA".
                override fun getBoolean(id: Int) = if (id == R.bool.IsShowAgencyListPage) false else super.getBoolean(id)
                override fun getInteger(id: Int) = if (id == R.integer.AgencyId) 2 else super.getInteger(id)
                override fun getString(id: Int): String = if (id == R.string.AgencyLocation) "CA" else super.getString(id)
            }

            override fun getResources() = fixed
        }
        // Called with the wrapped context, so the start logic reads the three fixed values;
        // runBlocking makes the test wait for its result.
        val page = runBlocking { di.instance<IActiveUserForAppStart>().showAppStartPageType(settings) }
        // The cast throws if the result is an error, which fails the test with that error's type.
        assertEquals(AppStartPageType.LOGIN, (page as Result.Success).data)
        val org = di.instance<ISelectOrgManager>().selectOrg!!
        // With agency 2 and location "CA", the organisation is chosen without any list: lakeshore,
        // with isCa true.
        assertEquals("lakeshore" to true, org.code to org.isCa)
    }

    @Test
    fun signInNeedsBothFieldsAndAWrongPasswordShowsTheServersMessage() {
        device.steps("click Lakeshore Rec", "type username taylor", "click login")
        // Device.click skips disabled views, so the tap on login sent nothing and no session
        // exists.
        assertFalse(device.activity.findViewById<View>(R.id.login).isEnabled)
        assertTrue(store.sessions.isEmpty())
        // The wrong password leaves the user on the login screen; OK dismisses the dialog showing
        // the server's message.
        device.steps("type password wrong", "click login", "expect The login name or password is incorrect.", "click OK")
        device.steps("type password taylor123", "click login")
        assertEquals(SelectCenterActivity::class.java, device.activity.javaClass)
        // single() also fails unless exactly one session was made, so the earlier failed attempt
        // left none.
        assertEquals(2001, store.sessions.single().customerId)
    }

    @Test
    fun aGuestSignsInWithoutAName() {
        device.steps("click Riverside Sports", "click guest_login")
        // single() fails on zero or several sessions; this one must be flagged guest.
        assertTrue(store.sessions.single().guest)
        assertEquals(SelectCenterActivity::class.java, device.activity.javaClass)
    }

    @Test
    fun aForgottenPasswordOrLoginNameIsMailedToAKnownAddress() {
        device.steps("click Lakeshore Rec", "click Forgot password?", "type input taylor@example.com", "click next")
        assertEquals(ForgetPWDSendSuccessActivity::class.java, device.activity.javaClass)
        // The hint is read as Spanned so its spans can be counted; exactly one CustomTypefaceSpan
        // must cover part of it.
        val hint = device.activity.findViewById<TextView>(R.id.txt_junk_mail).text as Spanned
        assertEquals(1, hint.getSpans(0, hint.length, CustomTypefaceSpan::class.java).size)
        // The unknown address shows an error and stays on the form. The known one then goes
        // through, and done returns to LoginActivity.
        device.steps("click done_btn", "click Forgot login name?", "type input nobody@example.com", "click next",
            "expect No account was found for nobody@example.com.", "click OK", "type input taylor@example.com", "click next",
            "click done_btn")
        assertEquals(LoginActivity::class.java, device.activity.javaClass)
        // The outbox keeps send order: the reset mail first, then the login-name mail. Only the
        // start of the reset mail is compared.
        assertTrue(store.outbox[0].startsWith("To taylor@example.com: reset your password at "))
        assertEquals("To taylor@example.com: your login name is taylor", store.outbox[1])
    }

    @Test
    fun theUpgradeAlertShowsWhenTheServersRuleAsksForItAndOkOpensTheStore() {
        store.version.latestVersion = "3.0.0"
        // Raising minVersion too makes the update required; the next test raises only
        // latestVersion and expects no alert.
        store.version.minVersion = "3.0.0"
        device.steps("click Lakeshore Rec", "expect Update available", "click OK")
        // No activity handles the store link under Robolectric, so Device records the intent in
        // elsewhere; single() fails unless there is exactly one.
        assertEquals("https://play.google.com/store/apps/details?id=com.captivate.mymca", device.elsewhere.single().dataString)
    }

    @Test
    fun aNewerVersionThatIsNotRequiredShowsNoAlert() {
        store.version.latestVersion = "3.0.0"
        device.steps("click Lakeshore Rec")
        // screen() includes the latest toast, so this rules out both a dialog and a toast with
        // that text.
        assertFalse(device.screen().contains("Update available"))
    }

    @Test
    fun eachTapOnDirectionsByAddressOpensTheMapOnce() {
        signIn()
        // "#2" picks the second shown view with that id name.
        device.step("click center_direction#2")
        Thread.sleep(1000) // the button takes a second tap within a second as the same tap
        device.step("click center_direction#2")
        // Map intents find no activity here and land in elsewhere, so a count of 2 shows the
        // second tap was not dropped.
        assertEquals(2, device.elsewhere.count { it.data?.scheme == "google.navigation" })
    }

    @Test
    fun aChosenCenterLeadsHomeAndTheNextLaunchGoesStraightThere() {
        signIn()
        // menu Done taps the options-menu item; the expected text confirms home content has
        // loaded.
        device.steps("click Island Courts", "menu Done", "expect Open today")
        assertEquals(MainActivity::class.java, device.activity.javaClass)
        assertEquals(21, di.instance<IActiveUserForCenter>().currentCenter?.id)
        // The launcher intent is started from the current activity, and idle lets Device open it;
        // landing on MainActivity shows the saved center skips login.
        device.activity.startActivity(device.activity.packageManager.getLaunchIntentForPackage(device.activity.packageName))
        device.idle()
        assertEquals(MainActivity::class.java, device.activity.javaClass)
    }

    @Test
    fun anExpiredSessionSaysSoAndOkSignsOutToTheLogin() {
        signIn()
        // "server sessions.clear" calls clear() on the store's sessions, so the request made by
        // the next click finds no session.
        device.steps("click Island Courts", "menu Done", "server sessions.clear", "click card_current_center",
            "expect Your session has expired. Please log in again.", "click OK")
        assertEquals(LoginActivity::class.java, device.activity.javaClass)
        // OK must also forget the user in the app, not just return to LoginActivity.
        assertNull(di.instance<IUserManager>().loginUser)
    }
}
