/*
 * Holds three counts for an account: completed activities, favorite activities and favorite
 * facilities.
 */
package com.pelvivio.commonmodules.biz.setting.account.data

data class MyAccountEntity(val completedActivityCount: Int,
                           val favoriteActivityCount: Int,
                           val favoriteFacilityCount: Int)
