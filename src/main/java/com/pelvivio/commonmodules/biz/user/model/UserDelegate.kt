/*
 * A single callback for reacting to a user sign-out.
 */
package com.pelvivio.commonmodules.biz.user.model

interface UserDelegate {
    fun handleUserSignOut()
}
