/*
 * Pairs a nullable day label with nullable opening-times text; as a plain class, it compares by
 * identity.
 */
package com.quarolor.facility.biz.data.entity

class FacilityDetailOpenHoursEntity(val dayOfWeek:String?, val openTimes:String?) {
}
