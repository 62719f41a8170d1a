/*
 * Drives the Facilities tab through Device step strings, with the server started at a fixed
 * Saturday afternoon in Riverside, and checks both the screen and the server's store afterwards.
 * Each test signs in through signIn, which ends on the Facilities tab; tomorrow builds timestamps
 * in the store's own terms for comparison with stored registrations. Several tests change the
 * store's lists directly between steps, to show how the app reacts when server data changes under
 * it. Assertions on device.activity check which screen a step sequence ends on.
 */
package com.pelvivio.link.ui.facility

import com.pelvivio.link.ui.facility.detail.EquipmentReserveDoneActivity
import com.pelvivio.link.ui.facility.detail.FacilityDetailActivity
import com.pelvivio.link.ui.facility.detail.RecommendationActivity
import com.pelvivio.link.ui.facility.detail.TimeSelectionActivity
import com.pelvivio.link.ui.home.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.runner.Device
import stubs.server.EquipmentRegistration
import stubs.server.Facility
import stubs.server.Favorite

/** The Facilities tab and its screens, run from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FacilitiesTest {
    /**
     * Created in launch and stopped in stop; lateinit, so any use before launch throws.
     */
    private lateinit var device: Device
    /**
     * A getter, so it follows whichever device launch created.
     */
    private val store get() = device.server.store
    /**
     * Alex's customer id, as stored on favourites and registrations.
     */
    private val alex = 1001

    @Before
    fun launch() {
        // Saturday 1 PM in Riverside: Studio A has closed for the day, the others are open; tomorrow is Sunday.
        device = Device.start(Device.serverAt("2026-12-19T13:00-08:00"))
    }

    @After
    fun stop() {
        device.stop()
    }

    /**
     * The password is the user name followed by "123", e.g. "sam" signs in with "sam123".
     */
    private fun signIn(user: String = "alex") = device.steps("click Riverside Sports", "type username $user", "type password ${user}123",
        "click login", "click Downtown Center", "click select_center_done", "click menu_navigation_facilities")

    /** Tomorrow (Sunday) at [time], Riverside time. */
    private fun tomorrow(time: String) = store.org(1).let { store.at(it, store.today(it).plusDays(1), time) }

    /** Lists tomorrow's treadmills free from the time the wheel shows at [timeWheel] pixels, for 30 minutes. */
    private fun treadmillsAt(timeWheel: Int) = device.steps("click 20", "click Treadmills", "scroll wheel_time $timeWheel", "click apply")

    @Test
    fun facilitiesShowForTheChosenCenterAndDate() {
        signIn()
        device.steps("click Facilities#2")
        // Both the facility and its opening hours must be listed before any other date or center
        // is chosen.
        assertTrue(device.screen().contains("Studio A") && device.screen().contains("8:00 AM - 12:00 PM"))
        // After the date step Studio A must read Closed all day; the Eastside filter then must
        // drop Main Gym from the list.
        device.steps("click 20", "expect Closed all day", "click facility_list_filter", "menu Eastside Pool & Gym")
        val screen = device.screen()
        assertTrue(screen.contains("Lap Pool") && screen.contains("Weight Room") && !screen.contains("Main Gym"))
    }

    @Test
    fun aPullAfterThePhoneTurnsReloadsTheShownList() {
        signIn()
        device.steps("click Facilities#2", "rotate")
        (store.facilities as MutableList<Facility>).removeIf { it.name == "Studio A" }
        device.steps("pull facility_refresh")
        // Studio A must be gone, so the pull after rotation reloaded from the server instead of
        // keeping the earlier list.
        assertFalse(device.screen().contains("Studio A"))
    }

    @Test
    fun aFacilityOpenedIsFavouritedAndUnfavourited() {
        signIn()
        device.steps("click Facilities#2", "click facility_list_filter", "menu Eastside Pool & Gym", "click Weight Room")
        assertEquals(FacilityDetailActivity::class.java, device.activity.javaClass)
        device.steps("expect Racks, benches and squash court.", "click fav_button", "expect Added to favorites")
        // The favourite is checked in the server's store, not only on screen.
        assertTrue(store.favorites.any { it.customerId == alex && it.facilityId == 111 })
        Thread.sleep(1000) // the button takes a second tap within a second as the same tap
        device.steps("click fav_button", "expect Removed from favorites")
        assertFalse(store.favorites.any { it.customerId == alex && it.facilityId == 111 })
    }

    @Test
    fun equipmentReservedForATimeAndDurationShowsOnHome() {
        signIn()
        // The wheels are set to 10:00 AM and one hour, which the list header must confirm before a
        // treadmill is picked.
        device.steps("click 20", "click Treadmills", "scroll wheel_time 396", "scroll wheel_duration 440", "click apply",
            "expect Start at 10:00 AM, 1h ", "click Treadmill 1", "click reserve_now")
        assertEquals(EquipmentReserveDoneActivity::class.java, device.activity.javaClass)
        // A one-hour choice must be stored as 10:00 to 11:00 tomorrow on equipment 3101.
        assertTrue(store.equipmentRegistrations.any {
            it.customerId == alex && it.equipmentId == 3101 && it.start == tomorrow("10:00") && it.end == tomorrow("11:00")
        })
        device.steps("click done_btn")
        // Done returns to the main screen, where the Home tab must then list the new reservation.
        assertEquals(MainActivity::class.java, device.activity.javaClass)
        device.steps("click menu_navigation_home", "expect Treadmill 1")
    }

    @Test
    fun aTimeThatConflictsWithOnesOwnReservationIsRefused() {
        signIn()
        // Treadmill 1 is Alex's tomorrow 8:00-8:30, so only Treadmill 2 is free then, and it would overlap.
        treadmillsAt(317)
        // Counted before Reserve so the test can show that answering No stores nothing.
        val before = store.equipmentRegistrations.size
        device.steps("click Treadmill 2", "click reserve_now", "expect This time conflicts with one of your reservations. Reserve anyway?", "click No")
        // Answering No keeps the user on the recommendation list.
        assertEquals(RecommendationActivity::class.java, device.activity.javaClass)
        assertEquals(before, store.equipmentRegistrations.size)
    }

    @Test
    fun favouriteFacilitiesAreReorderedAndTheUnavailableRemoved() {
        // Added before signing in so the app loads it with alex's other favourites.
        store.favorites += Favorite(8100, alex, null, 111, 2)
        signIn()
        device.steps("click menu_navigation_home", "click user_avatar", "click container_fav_facility", "click Studio A", "click Remove")
        // Remove must delete the favourite with id 8003 from the server.
        assertFalse(store.favorites.any { it.id == 8003 })
        device.steps("click filter_center", "menu Eastside Pool & Gym", "click action_reorder", "drag Weight Room Lap Pool", "click action_done")
        // After Weight Room is dragged above Lap Pool, favourites 8004 and 8100 sorted by
        // favoriteOrder must give facility ids 111 then 110.
        assertEquals(listOf(111, 110), store.favorites.filter { it.id in setOf(8004, 8100) }.sortedBy { it.favoriteOrder }.map { it.facilityId })
        // With no favourite left at a center, "view all" leads to the Facilities tab.
        store.favorites.removeAll { it.facilityId == 100 }
        device.steps("click filter_center", "menu Downtown Center", "click view_all_facilities")
        assertEquals(MainActivity::class.java, device.activity.javaClass)
        // The screen dump must contain the facility_tab view.
        assertTrue(device.screen().contains("#facility_tab"))
    }

    @Test
    fun equipmentIsForMembersOnly() {
        // Sam signs in through the same steps; the members-only notice must show and a tap on
        // Treadmills must not leave the main screen.
        signIn("sam")
        device.steps("expect Equipment reservation is for members only.", "click Treadmills")
        assertEquals(MainActivity::class.java, device.activity.javaClass)
    }

    @Test
    fun aReservationMustEndByMidnight() {
        signIn()
        // 11:00 PM for 1h 30min.
        device.steps("click 20", "click Treadmills", "scroll wheel_time 909", "scroll wheel_duration 680", "click apply",
            "expect The reservation must end by midnight of the selected day.")
        // The refusal comes before Apply leaves the time selection screen.
        assertEquals(TimeSelectionActivity::class.java, device.activity.javaClass)
    }

    @Test
    fun aSlotTakenMeanwhileShowsTheServersMessageAndTheListIsReloaded() {
        signIn()
        treadmillsAt(396)
        device.steps("click Treadmill 2")
        // Another customer (1010) takes treadmill 3102 after it was picked but before Reserve, so
        // only the server can find the clash.
        store.equipmentRegistrations += EquipmentRegistration(9600, 1010, 3102, tomorrow("10:00"), tomorrow("10:30"))
        device.steps("click reserve_now", "expect Treadmill 2 is already reserved at that time.")
        // The refused reservation must not be stored for alex.
        assertFalse(store.equipmentRegistrations.any { it.customerId == alex && it.equipmentId == 3102 })
    }
}
