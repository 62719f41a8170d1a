package com.pelvivio.commonmodules.biz.network

import android.os.Build

import java.util.Locale

/**
 * Defaults are evaluated per instance, so language follows the locale at creation time.
 */
data class VerInfo(
    val appVersion: String = "2.1.0",
    val androidVersion: String = Build.VERSION.RELEASE,
    val language: String = Locale.getDefault().language
)
