/*
 * Describes build-level organization settings for agency, region, theme, splash screen and login
 * buttons; the two color getters may return null.
 */
package com.pelvivio.commonmodules.biz.setting.org.model

interface IOrgConfigure {
    fun isShowAgencyListPage(): Boolean
    fun agencyId(): Int
    fun isCA(): Boolean
    fun isLightTheme(): Boolean
    fun isSplashUseLoginMasking(): Boolean
    fun isSplashUseLoginLogo(): Boolean
    fun loginButtonsTextColor(): Int?
    fun loginButtonsBackgroundColor(): Int?
}
