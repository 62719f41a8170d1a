/*
 * Picks start pages: a suspend, Context-based launch choice wrapped in Result, and a plain choice
 * after login.
 */
package com.pelvivio.commonmodules.biz.user.model

import android.content.Context

import commonmodules.biz.network.Result

interface IActiveUserForAppStart {
    suspend fun showAppStartPageType(context: Context): Result<AppStartPageType>
    fun showLoginSuccessPageType(): AppStartPageType
}
