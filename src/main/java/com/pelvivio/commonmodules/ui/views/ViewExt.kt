/*
 * Turns view clicks into a Flow and collects it in the lifecycle scope found by unwrapping the
 * view's context, optionally throttling repeat clicks.
 */
package com.pelvivio.commonmodules.ui.views

import android.content.Context
import android.content.ContextWrapper
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.pelvivio.commonmodules.biz.utils.throttleFirst

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

fun View.clicks(): Flow<Unit> = callbackFlow<Unit> {
    // Replaces any existing click listener, so only one collector per view receives clicks.
    setOnClickListener {
        trySend(Unit)
    }
    awaitClose { setOnClickListener(null) }
}

fun View.setOnClickListener(throttleFirst: Boolean, block: (v: View?) -> Unit) {
    // If no LifecycleOwner is found, nothing is attached and block never runs.
    context.lifecycleOwner()
        ?.let { lifecycleOwner ->
            clicks()
                .throttleFirst(if (throttleFirst) 1000L else 0L)
                .onEach { block(this) }
                .launchIn(lifecycleOwner.lifecycleScope)
        }
}

/**
 * Walks up the ContextWrapper chain (at most 20 levels) looking for a LifecycleOwner.
 */
fun Context.lifecycleOwner(): LifecycleOwner? {
    val maxDepth = 20
    var count = 0
    var context: Context? = this

    // The walk stops at the first LifecycleOwner, at a non-wrapper context, or after 20 unwrap
    // steps. It returns null unless the context reached is an owner.
    while (count < maxDepth && context !is LifecycleOwner) {
        context = (context as? ContextWrapper)?.baseContext ?: break
        count++
    }
    return context as? LifecycleOwner
}
