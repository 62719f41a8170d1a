/*
 * Pairs an entry id with its integer favoriteOrder value.
 */
package com.quarolor.facility.biz.data.entity

data class FavorOrderEntity(
    val id: Long,
    val favoriteOrder: Int
    )
