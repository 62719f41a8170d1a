/*
 * Registers or unregisters this device's Firebase push token with the server. Each public call
 * resets the shared retry counter and fetches the current token asynchronously. Once the token
 * arrives, it is handed to a private sender that posts it on GlobalScope. A sender retries by
 * launching itself again whenever the reply is missing or its code is not 1, until the counter
 * reaches maxRetryTimes.
 */
package com.pelvivio.commonmodules.biz.fcm.model

import android.util.Log

import com.pelvivio.commonmodules.biz.fcm.data.entity.RegisterParametersBody
import com.pelvivio.commonmodules.biz.fcm.data.entity.UnregisterParameterBody
import com.pelvivio.commonmodules.biz.fcm.data.network.IFCMService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FCMManager(private val service: IFCMService) : IFCMManager {

    /**
     * 防止死循环执行
     */
    private var retryTimesCount = 0
    private val maxRetryTimes = 3

    override fun registerDeviceToken(appName: String, appVersion: String, ausId: String) {
        // The reset gives each new request the full retry allowance; register and unregister share
        // this counter.
        retryTimesCount = 0
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // If fetching the token fails or yields null, nothing is sent and no retry
                    // happens.
                    return@OnCompleteListener
                }

                // Get the current FCM registration token
                val token = task.result
                token?.run {
                    Log.d("active_link_notification", "register token: $token")
                    register(appName, appVersion, ausId, token)
                }
            })
    }

    override fun unregisterDeviceToken(appName: String) {
        retryTimesCount = 0
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }

                // Get the current FCM registration token
                val token = task.result
                token?.run {
                    Log.d("active_link_notification", "register token: $token")
                    unregister(appName, token)
                }
            })
    }

    private fun register(appName: String, appVersion: String, ausId: String, token: String): Job = GlobalScope.launch{
        // With maxRetryTimes 3, the counter reads 0, 1 and 2 before each send, so at most three
        // requests go out; at 3 the chain stops.
        if (retryTimesCount >= maxRetryTimes) {
            return@launch
        }
        val body = RegisterParametersBody(
            appName = appName,
            appVersion = appVersion,
            ausId = ausId,
            registrationId = token
        )
        // A failed request counts as a failure, not a crash of this coroutine.
        val result  = runCatching { service.registerAndroid(body) }.getOrNull()
        // A thrown request leaves result null, so it is retried the same way as a reply whose code
        // is not 1.
        if (result?.code != 1) {
            retryTimesCount++
            register(appName, appVersion, ausId, token)
        }
        return@launch
    }

    private fun unregister(appName: String, token: String): Job = GlobalScope.launch {
        if (retryTimesCount >= maxRetryTimes) {
            return@launch
        }

        val body = UnregisterParameterBody(
            appName = appName,
            registrationId = token
        )
        val result = runCatching { service.unregisterAndroid(body) }.getOrNull()
        // Same retry rule as register, using the same shared counter.
        if (result?.code != 1) {
            retryTimesCount++
            unregister(appName, token)
        }
        return@launch
    }

}
