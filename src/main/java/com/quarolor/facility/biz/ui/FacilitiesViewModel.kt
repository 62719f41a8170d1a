/*
 * Supplies center and date values to the shared facility filter from the center setting and a date
 * LiveData.
 */
package com.quarolor.facility.biz.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelvivio.commonmodules.biz.setting.model.ICenterFilter

import java.util.Calendar

class FacilitiesViewModel constructor(
    val centerFilter: ICenterFilter
) : ViewModel(), IFacilityTabCommonFilter {

    val date = MutableLiveData<Calendar>()

    override fun centerId() = centerFilter.selectedCenter.id
    override fun centerName() = centerFilter.selectedCenter.name ?: ""
    /**
     * Throws if date has no value yet, so a Calendar must be set before this is read.
     */
    override fun selectedDate() = date.value!!.timeInMillis
}
