package com.pelvivio.link.biz.reservation.model

/**
 * Runs block with the value when it is not null; being inline, the block may call suspend functions of the caller.
 */
inline fun <A : Any> alsoSuspend(a: A?, block: (A) -> Unit) {
    if (a != null) block(a)
}

/**
 * Runs block with both values when neither is null.
 */
inline fun <A : Any, B : Any> alsoSuspend(a: A?, b: B?, block: (A, B) -> Unit) {
    if (a != null && b != null) block(a, b)
}
