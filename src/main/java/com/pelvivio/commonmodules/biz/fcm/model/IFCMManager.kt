/*
 * Contract for registering or unregistering this device's push token under an app name.
 */
package com.pelvivio.commonmodules.biz.fcm.model

interface IFCMManager {

    fun registerDeviceToken(appName: String, appVersion: String, ausId: String)

    fun unregisterDeviceToken(appName: String)
}
