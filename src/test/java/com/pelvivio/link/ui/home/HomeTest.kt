/*
 * Covers the main screen and the Home tab, mostly signed in as alex at Downtown Center, with two
 * tests running as a guest. Visible texts are read through shown, which parses the device's screen
 * dump, and barcodes and QR codes are read back from their bitmaps with ZXing. Native graphics
 * mode makes Robolectric draw real pixels, without which the decoded bitmaps would hold no code.
 * Some tests change the store between steps to make the server refuse what the screen still
 * offers.
 */
package com.pelvivio.link.ui.home

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.pelvivio.link.R
import com.pelvivio.link.ui.login.LoginActivity
import com.pelvivio.link.ui.schedule.ReservationQRCodeDisplayActivity
import com.pelvivio.link.ui.setting.BarcodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.runner.Device
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The main screen and the Home tab, run from the launcher against the stand-in server as alex. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    private lateinit var device: Device
    private val store get() = device.server.store

    @Before
    fun launch() {
        device = Device.start()
    }

    @After
    fun stop() {
        device.stop()
    }

    /**
     * Extra steps in then run right after the center is chosen.
     */
    private fun signIn(vararg then: String) = device.steps("click Riverside Sports", "type username alex", "type password alex123",
        "click login", "click Downtown Center", "click select_center_done", *then)

    /**
     * Collects every quoted value after "#id" in the screen dump, in screen order; e.g. a dump
     * holding #item_name "Treadmill 1" yields "Treadmill 1".
     */
    private fun shown(id: String) = Regex("#$id \"(.*)\"").findAll(device.screen()).map { it.groupValues[1] }.toList()

    /**
     * Computed from the machine's clock in the America/Los_Angeles zone, so it matches the section
     * headers only when the server's today is that same day.
     */
    private fun day(n: Long) = LocalDate.now(ZoneId.of("America/Los_Angeles")).plusDays(n)
        .format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US))

    /** The text of the barcode or QR code an image view shows, turned upright first. */
    private fun decode(id: Int, degrees: Float = 0f): String {
        // Throws if the view's drawable is not a BitmapDrawable.
        val drawn = (device.activity.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap
        // Rotates by degrees into a new bitmap so the reader sees the code upright; the barcode
        // test passes -90.
        val b = Bitmap.createBitmap(drawn, 0, 0, drawn.width, drawn.height, Matrix().apply { postRotate(degrees) }, false)
        // Copies the pixels row by row, with a stride of one row's width, into the int array
        // RGBLuminanceSource expects.
        val pixels = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        // decode throws if no code is found, which fails the test.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, pixels)))).text
    }

    @Test
    fun homeShowsTheFamilysComingReservationsByDay() {
        signIn()
        // Reservations are grouped under two day headers: tomorrow and the day after.
        assertEquals(listOf(day(1), day(2)), shown("section_date"))
        // Morning Yoga appears twice, once under each day.
        assertEquals(listOf("Morning Yoga", "Treadmill 1", "Morning Yoga", "Teen Swim Lessons"), shown("item_name"))
        // Exactly one row shows a Cancelled status.
        assertEquals(listOf("Cancelled"), shown("item_reg_status"))
        assertEquals(listOf("Jamie Morgan"), shown("item_info2_label"))
    }

    @Test
    fun aPullThatCannotReachTheServerStopsItsSpinner() {
        // The device goes offline before the center is confirmed, so the pull cannot reach the
        // server.
        device.steps("click Riverside Sports", "type username alex", "type password alex123", "click login", "click Downtown Center",
            "offline", "click select_center_done", "pull swipeToRefresh")
        // The spinner must stop even though the load failed.
        assertFalse(device.activity.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing)
    }

    @Test
    fun theBarcodeScreenShowsTheMembershipsPassNumber() {
        signIn("click user_barcode")
        assertEquals(BarcodeActivity::class.java, device.activity.javaClass)
        assertEquals(listOf("Adult Annual Membership"), shown("membership_name"))
        // The membership pass number decoded from the drawn barcode, read after turning it by -90
        // degrees.
        assertEquals("M-1001", decode(R.id.membership_barcode, -90f))
    }

    @Test
    fun cancellingAnActivityReservationTakesItOffHomeAndTheServer() {
        signIn("click Morning Yoga", "click cancel_button", "click Yes")
        assertEquals(listOf("Treadmill 1", "Morning Yoga", "Teen Swim Lessons"), shown("item_name"))
        // Registration 9006 must be deleted from the server too.
        assertTrue(store.registrations.none { it.id == 9006 })
    }

    @Test
    fun aCancelTheServerRefusesShowsItsMessageAndKeepsTheRow() {
        signIn("click Morning Yoga", "click cancel_button")
        // The registration is deleted after the dialog opens but before Yes, so the server refuses
        // the cancel.
        store.registrations.removeIf { it.id == 9006 }
        device.steps("click Yes", "expect Alex has not reserved this activity.", "click OK")
        // After the refusal Morning Yoga must still be shown.
        assertEquals(listOf("Morning Yoga"), shown("item_name"))
    }

    @Test
    fun aFlexRegistrationMadeOnScheduleShowsOnHomeWithItsQrCode() {
        signIn("click menu_navigation_schedule", "click daytext#9", "click Adult Pickleball Drop-in", "click Reserve Now",
            "click Continue", "click done_tv", "back", "click menu_navigation_home", "click Adult Pickleball Drop-in",
            "click Show QR code")
        assertEquals(ReservationQRCodeDisplayActivity::class.java, device.activity.javaClass)
        assertEquals(listOf("Alex Morgan"), shown("customer_name_txt"))
        // single fails unless alex holds exactly one registration for activity date 1411.
        val reservation = store.registrations.single { it.customerId == 1001 && it.activityDateId == 1411 }
        // The QR code holds "ALK-R" plus the registration id, e.g. id 9500 gives "ALK-R9500".
        assertEquals("ALK-R${reservation.id}", decode(R.id.qr_code_img))
    }

    @Test
    fun cancellingAnEquipmentReservationFreesItOnTheServer() {
        signIn("click Treadmill 1", "click cancel_button", "click Yes")
        assertEquals(listOf("Morning Yoga", "Morning Yoga", "Teen Swim Lessons"), shown("item_name"))
        // The equipment reservation list must be empty afterwards.
        assertTrue(store.equipmentRegistrations.isEmpty())
    }

    @Test
    fun theLastTabComesBackOnTheNextStartForAGuestNotForAMember() {
        // A member whose last tab was Facilities must come back on Home after relaunch.
        signIn("click menu_navigation_facilities", "relaunch")
        assertEquals(listOf("Home"), shown("user_info_summary_title"))
        device.steps("click user_avatar", "click sign_out", "click guest_login", "click Downtown Center", "click select_center_done",
            "click menu_navigation_facilities", "relaunch")
        assertEquals(MainActivity::class.java, device.activity.javaClass)
        assertEquals(listOf("Facilities"), shown("common_name"))
    }

    @Test
    fun aGuestsAvatarLeadsToSignIn() {
        device.steps("click Riverside Sports", "click guest_login", "click Downtown Center", "click select_center_done", "click user_avatar")
        assertEquals(LoginActivity::class.java, device.activity.javaClass)
        // A guest never opened a session on the server.
        assertTrue(store.sessions.isEmpty())
    }
}
