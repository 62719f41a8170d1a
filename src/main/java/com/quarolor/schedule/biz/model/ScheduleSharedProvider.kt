package com.quarolor.schedule.biz.model

object ScheduleSharedProvider {
    /**
     * This stays null until it is assigned, so readers must handle a missing manager.
     */
    var familyMemberManager: IFamilyMemberManager? = null
}
