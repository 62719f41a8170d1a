/*
 * Shows an ActiveAlertDialog with a message and OK and Cancel buttons under AppTheme. It checks
 * that the dialog cannot be cancelled and that a positive click runs the given block exactly once.
 */
package com.pelvivio.commonmodules.ui.views

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.pelvivio.link.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActiveAlertDialogTest {

    @Test
    fun positiveButtonRunsItsBlockUnderTheAppTheme() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        // The AppCompat theme must be in place before show, because AlertDialog here is the
        // AppCompat dialog.
        activity.setTheme(R.style.AppTheme)
        var clicked = 0
        ActiveAlertDialog.show(activity, message = "Sure?", positiveButton = "OK", positiveButtonBlock = { clicked++ },
            negativeButton = "Cancel")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Not cancellable means Back or an outside tap cannot dismiss it, so one of the buttons
        // has to be chosen.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Click handling can be posted to the main looper, so the looper is drained before the
        // counter is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, clicked)
    }
}
