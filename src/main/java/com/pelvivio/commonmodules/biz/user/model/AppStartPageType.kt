/*
 * The four page kinds that IActiveUserForAppStart returns, both at launch and after login.
 */
package com.pelvivio.commonmodules.biz.user.model

enum class AppStartPageType {
    SELECT_ORG,
    LOGIN,
    SELECT_CENTER,
    HOME;
}
