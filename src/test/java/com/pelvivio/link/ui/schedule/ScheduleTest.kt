/*
 * Covers the Schedule tab: browsing and filtering, favourites, reservations, watch lists, flex
 * registrations paid by pass, membership or card, and cancellations. start launches the server at
 * five PM unless given another, then signs in as alex and opens the tab; each test then checks
 * both the screen and the server's store. Days are chosen by clicking the day of the month
 * computed from the store's today, and payments go through the page bridge steps, with
 * providerAnswer fetching the provider's reply from the server.
 */
package com.pelvivio.link.ui.schedule

import com.pelvivio.link.R
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.chip.Chip
import com.pelvivio.link.ui.schedule.activityDetail.PaymentBottomSheetFragment
import com.pelvivio.link.ui.schedule.activityDetail.ReserveOptionsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.runner.Device
import stubs.server.StubServer
import java.net.HttpURLConnection
import java.net.URL

/** The Schedule tab's jobs, run from the launcher as alex at Downtown Center against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    private lateinit var device: Device
    private val store get() = device.server.store

    private fun start(server: StubServer = Device.serverAtFivePm()) {
        device = Device.start(server)
        device.steps("click Riverside Sports", "type username alex", "type password alex123", "click login", "click Downtown Center",
            "click select_center_done", "click menu_navigation_schedule")
    }

    @After
    fun stop() {
        device.stop()
    }

    /** The day of the month [n] days from the server's today, as the week calendar shows it. */
    private fun day(n: Int) = "click " + store.today(store.org(1)).plusDays(n.toLong()).dayOfMonth

    /**
     * Checks the server's store, not the screen.
     */
    private fun reserved(dateId: Int, customerId: Int = 1001) = store.registrations.any { it.customerId == customerId && it.activityDateId == dateId }

    /**
     * Takes the day offset from the id's last two digits minus 10: 1411 gives 11 - 10 = 1,
     * tomorrow; 1412 gives 2.
     */
    private fun flexReserve(dateId: Int) = device.steps(day(dateId % 100 - 10), "click Adult Pickleball Drop-in", "click Reserve Now")

    @Test
    fun aWeekIsBrowsedByDayAndFilteredByCenterAndCategory() {
        start()
        device.steps(day(1), "expect Members Strength Circuit", "click All", "click schedule_list_filter",
            "choose center_dropdown_list Eastside Pool & Gym", "choose category_dropdown_list Aquatics", "click apply_filters")
        val screen = device.screen()
        // The filtered list must show the Eastside lap swim under Aquatics and drop the strength
        // circuit shown before.
        assertTrue(screen.contains("Lap Swim Lane") && screen.contains("Eastside Pool & Gym") && screen.contains("Aquatics"))
        assertFalse(screen.contains("Members Strength Circuit"))
    }

    @Test
    fun theMonthMenuOffersEachMonthTheReservableDaysReach() {
        // The server's today is a 28th, so the reservable week runs into the next month.
        start(Device.serverAt("2026-12-28T09:00-08:00"))
        // Choosing the next month must move the shown date to its first day.
        device.steps("click date_picker", "menu 1/2027")
        assertEquals("Jan 1", device.activity.findViewById<TextView>(R.id.common_date).text.toString())
    }

    @Test
    fun anActivityIsOpenedAndFavourited() {
        start()
        device.steps("click Spin Class", "click fav_button", "expect Added to favorites")
        // The favourite is stored for activity date 1210.
        assertTrue(store.favorites.any { it.customerId == 1001 && it.activityDateId == 1210 })
    }

    @Test
    fun aFreeActivityIsReservedAndCancelled() {
        start()
        device.steps("click Spin Class", "click Reserve Now", "expect You're all set!")
        assertTrue(reserved(1210))
        // Cancelling restores the Reserve Now button and deletes the registration.
        device.steps("click Close", "click Cancel Reservation", "click Yes", "expect Reserve Now")
        assertFalse(reserved(1210))
    }

    @Test
    fun aReservationOverlappingAnotherIsRefusedUnlessConfirmed() {
        start()
        device.steps(day(1), "click Members Strength Circuit", "click Reserve Now",
            "expect This time conflicts with one of your reservations. Reserve anyway?", "click No", "expect Reserve Now")
        assertFalse(reserved(1611))
        // A second attempt answered Yes books it despite the overlap.
        device.steps("click Reserve Now", "click Yes", "expect You're all set!")
        assertTrue(reserved(1611))
    }

    @Test
    fun aFullActivityIsWatchedAndWithdrawnFrom() {
        start()
        device.steps(day(1), "click schedule_list_filter", "choose center_dropdown_list Eastside Pool & Gym", "click apply_filters",
            "click Notify Me If Available", "expect You are watching this activity", "click OK")
        // Only alex must be on the watch list for activity date 1311.
        assertEquals(setOf(1001), store.waitlists[1311])
        device.steps("click Withdraw", "expect Stop watching this activity?", "click Yes", "expect Notify Me If Available")
        // isNullOrEmpty accepts both a removed key and an empty set.
        assertTrue(store.waitlists[1311].isNullOrEmpty())
    }

    @Test
    fun aFlexRegistrationIsReservedWithThePunchPassAndShowsTheReceipt() {
        start()
        flexReserve(1411)
        device.steps("expect 10-Visit Punch Pass", "click Continue", "expect Receipt #")
        assertTrue(reserved(1411))
        // Reserving uses one visit from the punch pass, leaving its used count at 4.
        assertEquals(4, store.passes.single().used)
    }

    @Test
    fun aMembershipThatCoversAFlexRegistrationIsOfferedByNameAndBooksWithoutPayment() {
        device = Device.start()
        device.steps("click Lakeshore Rec", "type username taylor", "type password taylor123", "click login", "click Harbourfront Centre",
            "click select_center_done", "click menu_navigation_schedule", "click " + store.today(store.org(2)).plusDays(1).dayOfMonth,
            "click Open Gym Flex", "click Reserve Now", "expect All Access Membership", "expect Pass #M-2001")
        // Exactly one pay-by-price option is on screen.
        assertEquals(1, Regex("#reserve_by_price ").findAll(device.screen()).count())
        device.steps("click Continue", "expect Receipt #", "expect All Access Membership")
        // The registration is booked against membership 502, and no order is created, so nothing
        // was charged.
        assertEquals(502, store.registrations.single { it.customerId == 2001 }.membershipId)
        assertTrue(store.orders.isEmpty())
    }

    @Test
    fun aPaymentThePaymentProviderRefusesLeavesTheSpotUnreservedAndLeavingReleasesIt() {
        start()
        flexReserve(1412)
        device.steps("click reserve_by_price", "click Continue", "expect Due now", "click Check Out", "page payment.onPciLoadComplete",
            "click payment_submit")
        // payments.answer is not set in this test, and the app is expected to show the refusal
        // message for the provider's reply.
        device.steps("page payment.onPayComplete ${providerAnswer()}", "expect Invalid bind credit card result!")
        assertFalse(reserved(1412))
        device.steps("click payment_cancel", "back", "expect Leave this order? The spot held for you will be released.", "click Give Up")
        // Giving up must delete the pending order on the server.
        assertTrue(store.orders.isEmpty())
    }

    @Test
    fun aReservationUnderWayWhenThePhoneTurnsGoesOnToItsReceipt() {
        start()
        flexReserve(1411)
        (device.activity as ReserveOptionsActivity).onContinueClicked(View(device.activity))
        shadowOf(Looper.getMainLooper()).idle()
        device.steps("rotate", "expect Receipt #")
        assertTrue(reserved(1411))
    }

    @Test
    fun aFailureAfterAnotherMemberIsChosenKeepsThatMember() {
        start()
        device.steps("click schedule_list_filter", "click family_member_switch", "click apply_filters", "click Riley", "click Spin Class",
            "click Alex", "offline", "click fav_button")
        // The chip with id 1001 (alex) must stay checked after the failure.
        assertTrue(device.activity.findViewById<Chip>(1001).isChecked)
    }

    @Test
    fun aFlexRegistrationCancelledGivesThePunchBack() {
        start()
        flexReserve(1411)
        device.steps("click Continue", "click done_tv", "click Cancel Reservation", "click Yes", "expect Punch pass returned", "click Submit",
            "expect Cancelled successfully")
        assertFalse(reserved(1411))
        // Cancelling returns the punch, so the used count goes back from 4 to 3.
        assertEquals(3, store.passes.single().used)
    }

    @Test
    fun aPaidFlexRegistrationIsReservedAndItsCancellationRefundsThePrice() {
        start()
        // Makes the server's payment provider accept this payment.
        device.server.payments.answer = { true }
        flexReserve(1412)
        device.steps("click reserve_by_price", "click Continue", "click Check Out", "page payment.onPciLoadComplete", "click payment_submit")
        var cancelled = false
        ((device.activity as FragmentActivity).supportFragmentManager.findFragmentByTag("CheckOutBottomSheetFragment")
            as PaymentBottomSheetFragment).setPaymentCancelListener { cancelled = true }
        device.steps("page payment.onPayComplete ${providerAnswer()}", "expect Receipt #", "click done_tv")
        assertFalse(cancelled)
        // The stored paid amount must be 16.2, compared within 0.001.
        assertEquals(16.2, store.registrations.single { it.customerId == 1001 && it.activityDateId == 1412 }.paid, 0.001)
        // Cancelling shows a refund of the same 16.20.
        device.steps("click Cancel Reservation", "click Yes", "expect Refund of prior enrollment", "expect -\$16.20", "click Submit")
        assertFalse(reserved(1412))
    }

    /** What the payment page's script posts to the app: the payment provider's answer for the order on the screen. */
    private fun providerAnswer(): String {
        // single fails unless exactly one order exists; its id is sent as the checkout session.
        val url = URL("http://127.0.0.1:${device.server.port}/billing/checkout?session=${store.orders.single().id}")
        return (url.openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            // Sends an empty POST and returns the response body as text, which the caller passes
            // back into the payment page.
            inputStream.reader().readText()
        }
    }
}
