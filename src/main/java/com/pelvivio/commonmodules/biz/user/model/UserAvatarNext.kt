/*
 * Target chosen by UserAvatarViewModel: MyAccount when the avatar may be shown, otherwise Login.
 */
package com.pelvivio.commonmodules.biz.user.model

enum class UserAvatarNext {
    MyAccount, Login
}
