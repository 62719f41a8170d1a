/*
 * Declares a Retrofit POST that sends an AppInfo body to the upgrade-check path and returns a
 * ResultEntity wrapping VersionUpdateEntity.
 */
package com.pelvivio.commonmodules.biz.network

import com.pelvivio.commonmodules.biz.network.data.ResultEntity

import retrofit2.http.Body
import retrofit2.http.POST

interface IVersionService {
    @POST(PATH_CHECK_VERSION_UPGRADE)
    suspend fun checkVersionUpgrade(
        @Body
        appInfo: AppInfo = AppInfo()
    ): ResultEntity<VersionUpdateEntity>

    companion object {
        const val PATH_CHECK_VERSION_UPGRADE = "rest/common/checkVersionUpgrade"

        const val CAPTIVATE = "Captivate"
        const val ANDROID = "ANDROID"
        const val URL_GOOGLE_PLAY_CUSTOM_APP =
            "https://play.google.com/store/apps/details?id=com.captivate.mymca"
    }
}
