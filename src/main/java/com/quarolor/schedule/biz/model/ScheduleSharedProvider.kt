/*
 * Holds one process-wide, nullable family member manager that callers set and read; it starts
 * null.
 */
package com.quarolor.schedule.biz.model

object ScheduleSharedProvider {
    private var familyMemberManager: IFamilyMemberManager? = null

    fun getFamilyMemberManager() = familyMemberManager

    fun setFamilyMemberManager(manager: IFamilyMemberManager?) {
        familyMemberManager = manager
    }
}
