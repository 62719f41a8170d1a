/*
 * Links a favorite entry's own id to a facility's id, name and availability.
 */
package com.quarolor.facility.biz.data.entity

class FavorFacilityEntity (
    val id:Long,
    val facilityId:Long,
    val facilityName:String,
    val available:Boolean
    )
