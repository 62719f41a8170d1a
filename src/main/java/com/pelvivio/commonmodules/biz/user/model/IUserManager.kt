/*
 * Joins the center, app-start and UserDelegate contracts with token sign-in, sign-out and a
 * nullable loginUser.
 */
package com.pelvivio.commonmodules.biz.user.model

import com.pelvivio.commonmodules.biz.login.data.entity.TokenEntity

interface IUserManager: IActiveUserForCenter, IActiveUserForAppStart, UserDelegate {
    fun signInLoginUser(token: TokenEntity)
    fun signOutLoginUser()
    val loginUser: User?
}
