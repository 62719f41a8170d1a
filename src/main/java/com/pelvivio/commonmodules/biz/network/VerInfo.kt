/*
 * Describes the running app and device: defaults take the build's version name, the Android
 * release and the default locale's language, read at each construction.
 */
package com.pelvivio.commonmodules.biz.network

import android.os.Build

import com.pelvivio.commonmodules.BuildConfig

import java.util.Locale

data class VerInfo(
    val appVersion: String = BuildConfig.VERSION_NAME,
    val androidVersion: String = Build.VERSION.RELEASE,
    val language: String = Locale.getDefault().language
)
