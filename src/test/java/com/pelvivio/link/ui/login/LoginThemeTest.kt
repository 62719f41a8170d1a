/*
 * Checks that login colours resolve from whichever theme is set, and that the layouts of the start
 * flow inflate, with a plain Application so the app's own application class is not started. Each
 * activity comes from Robolectric's activity controller, and the theme is applied after creation.
 * Icon tokens are rendered through Iconify once the material and app font modules are registered.
 */
package com.pelvivio.link.ui.login

import android.graphics.Color
import android.text.Spanned
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.MaterialModule
import com.pelvivio.link.R
import com.pelvivio.link.common.font.ActiveModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginThemeTest {

    /**
     * The theme is set after create(), so each call returns a new activity using the requested
     * theme.
     */
    private fun activity(theme: Int) = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        .apply { setTheme(theme) }

    @Test
    fun loginColoursComeFromTheChosenTheme() {
        val dark = activity(R.style.AppTheme_NoActionBar)
        // The dark theme must resolve the login button colour to white.
        assertEquals(Color.WHITE, getColorFromAttr(dark, R.attr.custom_login_button_color))
        val light = activity(R.style.AppThemeLight_NoActionBar)
        // The light theme must resolve it to the app's primary colour, while the button text stays
        // white.
        assertEquals(light.getColor(R.color.colorPrimary), getColorFromAttr(light, R.attr.custom_login_button_color))
        assertEquals(Color.WHITE, getColorFromAttr(light, R.attr.custom_login_button_text_color))
    }

    @Test
    fun startLayoutsInflateAndIconTokensUseTheActiveFont() {
        // Modules must be registered before compute, or the token is not replaced.
        Iconify.with(MaterialModule()).with(ActiveModule())
        val login = activity(R.style.AppTheme_NoActionBar)
        // A parent is given so layout params resolve, with attachToRoot false so nothing is added
        // to it.
        LayoutInflater.from(login).inflate(R.layout.activity_login, FrameLayout(login), false)
        val activity = activity(R.style.AppTheme)
        val parent = FrameLayout(activity)
        for (layout in listOf(R.layout.activity_select_org, R.layout.select_org_item, R.layout.select_center_activity,
                R.layout.select_center_fragment, R.layout.center_list_item, R.layout.fragment_open_hours_bottom_sheet,
                R.layout.select_center_open_hours_item, R.layout.activity_forget_p_w_d,
                R.layout.activity_forget_p_w_d_send_success, R.layout.activity_token_expired)) {
            LayoutInflater.from(activity).inflate(layout, parent, false)
        }
        // compute replaces the ic_cardio string resource with the matching icon glyph.
        val icon = Iconify.compute(activity, activity.getString(R.string.ic_cardio))
        assertEquals("\u2665", icon.toString())
        // A span on the first character shows the glyph carries a font span.
        assertTrue((icon as Spanned).getSpans(0, 1, Any::class.java).isNotEmpty())
    }
}
