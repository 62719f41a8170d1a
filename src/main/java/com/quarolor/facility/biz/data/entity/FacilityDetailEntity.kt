/*
 * Holds a facility's details; every field except id is nullable, so readers must handle missing
 * values, including a null openHours list.
 */
package com.quarolor.facility.biz.data.entity

data class FacilityDetailEntity(
    val id:Int,
    val name:String?,
    val description:String?,
    val imageUrl:String?,
    val address1:String?,
    val address2:String?,
    val city:String?,
    val state:String?,
    val zipCode:String?,
    val currentIn:Int?,
    val capacity:Int?,
    val favoriteId:Int?,
    val openHours:List<FacilityDetailOpenHoursEntity>?
)
