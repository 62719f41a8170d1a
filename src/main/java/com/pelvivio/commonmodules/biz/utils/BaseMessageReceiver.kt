/*
 * Forwards each broadcast matching one action to a callback. register and unregister attach it to
 * a context and detach it; unregistering a receiver that was never registered throws
 * IllegalArgumentException.
 */
package com.pelvivio.commonmodules.biz.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

open class BaseMessageReceiver(
    val action: String,
    private val onReceive: (context: Context?, intent: Intent?) -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        onReceive.invoke(context, intent)
    }

    fun register(context: Context) {
        IntentFilter(action).apply {
            addAction(action)
            context.registerReceiver(this@BaseMessageReceiver, this)
        }
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }
}
