/*
 * Request body for the upgrade check: device details plus IVersionService name constants.
 */
package com.pelvivio.commonmodules.biz.network

data class AppInfo(
    val params: VerInfo = VerInfo(),
    val appName: String = IVersionService.CAPTIVATE,
    val platform: String = IVersionService.ANDROID
)
