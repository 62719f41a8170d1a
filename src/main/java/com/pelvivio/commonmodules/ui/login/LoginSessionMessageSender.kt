package com.pelvivio.commonmodules.ui.login

import android.content.Intent

import com.pelvivio.commonmodules.ui.CommonApplication

object LoginSessionMessageSender {
    const val ACTION = "login_session_expired"

    private var isExpired = false

    fun sendExpired() {
        // The flag stays set even when no application is available, so later calls do nothing
        // until sendActive. Checked and set under one lock, so only one caller goes on.
        synchronized(this) {
            if (isExpired) {
                return
            }
            isExpired = true
        }

        CommonApplication.application?.let {
            val intent = Intent("com.pelvivio.link.ALERT_TOKEN_EXPIRED")
            // Starting an activity from an application context requires a new task, or the call
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            it.startActivity(intent)
        }
    }

    fun sendActive() {
        synchronized(this) {
            isExpired = false
        }
    }
}
