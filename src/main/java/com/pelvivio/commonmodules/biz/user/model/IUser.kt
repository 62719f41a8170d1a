/*
 * A user that can be saved and signed out, with a callback passed to signOut.
 */
package com.pelvivio.commonmodules.biz.user.model

interface IUser {
    fun signOut(completion: () -> Unit)
    fun save()
}
