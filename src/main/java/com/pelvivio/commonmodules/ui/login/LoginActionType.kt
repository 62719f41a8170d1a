/*
 * Lists the five kinds of action a login screen can request.
 */
package com.pelvivio.commonmodules.ui.login

enum class LoginActionType {
    LOGIN,
    GUEST_LOGIN,
    FORGET_PASSWORD,
    FORGET_LOGIN_NAME,
    INFO,
}
