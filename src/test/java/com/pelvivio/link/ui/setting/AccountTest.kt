/*
 * Drives the My Account screens through Device steps after signing in and choosing a center, then
 * checks both what the screen renders and what the server's store holds. launch runs before every
 * test and ends on the account screen, so each test starts there. stop shuts the server down
 * afterwards. The helpers read three sources: shown parses Device.screen() text,
 * favouriteActivities filters the store, and completed reads the paged adapter. Assertions can
 * therefore set the UI against the data behind it.
 */
package com.pelvivio.link.ui.setting

import android.app.Activity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvivio.commonmodules.biz.user.model.IUserManager
import com.pelvivio.link.ActiveLinkApplication
import com.pelvivio.link.R
import com.pelvivio.link.ui.login.LoginActivity
import com.pelvivio.link.ui.setting.myaccount.completedclasses.CompletedClassesAdapter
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

/** My Account and the lists it opens, run from the launcher against the stand-in server as alex. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var device: Device
    private lateinit var main: Activity
    /**
     * A getter, so it always reads the server of the Device built for the current test, since
     * device is replaced in every launch.
     */
    private val store get() = device.server.store

    @Before
    fun launch() {
        device = Device.start()
        // Device.steps runs each line and then idles until the app is quiet, so login and center
        // choice finish before the next click.
        device.steps("click Riverside Sports", "type username alex", "type password alex123", "click login", "click Downtown Center",
            "click select_center_done")
        // Holds the activity on top once a center is chosen, before My Account opens over it, so
        // the sign-out test can check it was closed.
        main = device.activity
        device.steps("click user_avatar")
    }

    @After
    fun stop() {
        device.stop()
    }

    /**
     * Device.screen() writes each shown view with an id as `Class #id "text"`; the space after the
     * id keeps longer ids from matching. For a line `TextView #txt_fav_activities_count "2"`,
     * shown("txt_fav_activities_count") gives ["2"]. Views are listed in tree order, and the
     * result is empty if none is shown.
     */
    private fun shown(id: String) = Regex("#$id \"(.*)\"").findAll(device.screen()).map { it.groupValues[1] }.toList()

    /**
     * Only entries for customer 1001 that carry an activity date id are counted; entries with a
     * null activityDateId are left out.
     */
    private fun favouriteActivities() = store.favorites.filter { it.customerId == 1001 && it.activityDateId != null }

    /** The completed classes the paged list holds (every page loaded so far). */
    private fun completed() = ((device.activity.findViewById<RecyclerView>(R.id.completed_class_list).adapter as ConcatAdapter)
        .adapters[0] as CompletedClassesAdapter).snapshot().items

    @Test
    fun myAccountShowsTheCountsFromTheServer() {
        assertEquals(AccountActivity::class.java, device.activity.javaClass)
        // flatMap joins the three results in the order of the id list, so a missing or doubled
        // view shifts every later value.
        assertEquals(listOf("2", "3", "4"), listOf("txt_fav_activities_count", "txt_fav_facilities_count", "txt_activity_count").flatMap { shown(it) })
    }

    @Test
    fun removingThePastAndThenASelectedFavouriteActivity() {
        device.steps("click container_fav_activity", "click show_past", "click remove_past")
        // After the past favourites go, only the one with date id 1212 is left in the store.
        assertEquals(listOf(1212), favouriteActivities().map { it.activityDateId })
        assertEquals(listOf("Spin Class"), shown("common_name"))
        // The empty message is checked before back, because back returns to My Account, where the
        // count is read again.
        device.steps("click edit_button", "click Spin Class", "click remove", "expect No favorite activities yet", "back")
        assertTrue(favouriteActivities().isEmpty())
        assertEquals(listOf("0"), shown("txt_fav_activities_count"))
    }

    @Test
    fun aFavouriteActivityArrivingAfterAnEmptyListCanBeEdited() {
        val favourites = favouriteActivities()
        // favourites is a separate list made by filter, so it still holds the entries after they
        // leave the store.
        store.favorites.removeAll(favourites)
        device.steps("click container_fav_activity", "expect No favorite activities yet")
        // Only the store changes here; the open list keeps showing its empty state until it
        // refreshes.
        store.favorites.addAll(favourites)
        // Device's pull shows the spinner and calls the layout's refresh listener; "Select all"
        // shows that edit mode opened on the refreshed rows.
        device.steps("pull swipeToRefresh", "click edit_button", "expect Select all")
    }

    @Test
    fun aFavouriteGoneFromTheServerCannotBeRemovedAndSaysSo() {
        device.steps("click container_fav_activity", "click edit_button", "click Spin Class")
        // The entry is removed after it was selected, so the app still shows a row that the server
        // no longer has.
        store.favorites.removeIf { it.id == 8001 }
        device.steps("click remove", "expect Favorite not found.")
    }

    @Test
    fun completedClassesOfAFamilyMemberComeTenAPage() {
        device.steps("click container_activity_completed")
        // 15 counts every page loaded so far, so more than the first page has arrived.
        assertEquals(15, completed().size)
        device.steps("click Riley")
        // After Riley is picked, all 11 rows belong to customer 1003.
        assertEquals(List(11) { 1003 }, completed().map { it.customerId })
        device.steps("click Jamie", "expect No completed classes")
    }

    @Test
    fun aPullOfCompletedClassesThatCannotReachTheServerStopsItsSpinner() {
        // offline points the server setting at port 1, so the refresh request cannot connect.
        device.steps("click container_activity_completed", "offline", "pull swipeToRefresh")
        // pull set isRefreshing to true itself, so false here means the failed request turned the
        // spinner off.
        assertFalse(device.activity.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing)
    }

    @Test
    fun signingOutEndsTheSessionAndForgetsTheUser() {
        device.steps("click sign_out")
        assertEquals(LoginActivity::class.java, device.activity.javaClass)
        // Either state passes, because Device closes a finishing activity by destroying it in the
        // same idle loop.
        assertTrue(main.isFinishing || main.isDestroyed)
        // An empty session list shows the sign-out reached the server.
        assertTrue(store.sessions.isEmpty())
        val app = RuntimeEnvironment.getApplication() as ActiveLinkApplication
        // The user manager comes from the app's Kodein container, the same one the screens use.
        assertNull(app.di.direct.instance<IUserManager>().loginUser)
    }
}
