/*
 * Implements IOrgConfigure by reading booleans, integers and strings from the context's resources,
 * so every answer comes from resource files rather than the server.
 */
package com.pelvivio.commonmodules.biz.setting.org.model

import android.content.Context
import android.graphics.Color

import com.pelvivio.commonmodules.R

class IOrgConfigureImpl(private val context: Context) : IOrgConfigure {
    companion object {
        private const val CA = "CA"
    }

    override fun isShowAgencyListPage(): Boolean =
        context.resources.getBoolean(R.bool.IsShowAgencyListPage)

    override fun agencyId(): Int = context.resources.getInteger(R.integer.AgencyId)

    /**
     * True only for an exact, case-sensitive match of AgencyLocation with "CA".
     */
    override fun isCA(): Boolean =
        context.resources.getString(R.string.AgencyLocation) == CA

    override fun isLightTheme(): Boolean = context.resources.getBoolean(R.bool.IsLightTheme)

    override fun isSplashUseLoginMasking(): Boolean = context.resources.getBoolean(R.bool.IsSplashUseLoginMasking)

    override fun isSplashUseLoginLogo(): Boolean = context.resources.getBoolean(R.bool.IsSplashUseLoginLogo)

    override fun loginButtonsTextColor(): Int? = getColorFromResource(R.string.LoginButtonsTextColor)

    override fun loginButtonsBackgroundColor(): Int? = getColorFromResource(R.string.LoginButtonsBackgroundColor)

    /**
     * Parses the resource string with Color.parseColor; for example, "#FF0000" gives opaque red,
     * while an unparseable value is caught and yields null instead of throwing.
     */
    private fun getColorFromResource(resId: Int): Int? = try {
        val colorString = context.resources.getString(resId)
        Color.parseColor(colorString)
    } catch (e: Exception) {
        null
    }
}
