package com.pelvivio.commonmodules.biz.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

/**
 * Emits an upstream value only if more than [windowDuration] milliseconds have
 * passed since the last emitted value; values arriving sooner are dropped.
 */
inline fun <T> Flow<T>.throttleFirst(windowDuration: Long): Flow<T> = flow {
    // Zero lets the first value through, since the current epoch time exceeds any practical
    // window.
    var lastEmissionTime = 0L
    collect { upstream ->
        val currentTime = System.currentTimeMillis()
        // The comparison is strict: with a 500 ms window and a last emission at 1000, a value at
        // 1500 is dropped and one at 1501 passes.
        val mayEmit = currentTime - lastEmissionTime > windowDuration
        if (mayEmit) {
            lastEmissionTime = currentTime
            emit(upstream)
        }
    }
}
