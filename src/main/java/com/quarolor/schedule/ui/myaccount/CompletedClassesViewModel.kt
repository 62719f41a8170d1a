/*
 * Loads the family members who have completed registrations each time loadFamilyMemberEvent is
 * set, and exposes the outcome in loadFamilyMemberResult. The response goes to the shared result
 * handler, if one is registered, before handleSuccess wraps it. Any throwable becomes an error
 * Result through handleException and is checked for token expiry. selectedCustomerId is kept for
 * callers and is not read here.
 */
package com.quarolor.schedule.ui.myaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.quarolor.schedule.biz.data.entity.FamilyMemberEntity
import com.quarolor.schedule.biz.data.network.IScheduleService

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class CompletedClassesViewModel(private val service: IScheduleService) : ViewModel() {
    var selectedCustomerId: Int? = null

    val loadFamilyMemberEvent = MutableLiveData<Void>()

    val loadFamilyMemberResult: LiveData<Result<List<FamilyMemberEntity>>> = loadFamilyMemberEvent.switchMap {
        liveData {
            val result = try {
                val entity =  service.getRegistrationCompletedFamilyMembers()
                CommonResultHandler.handler?.handleResult(entity)
                handleSuccess(entity)
            } catch (e: Throwable) {
                handleException(e).also { it.checkTokenExpired() }
            }

            // Only the records list is passed on, and a success whose records are null throws
            // inside the liveData block.
            when(result) {
                is Result.Success -> emit(Result.Success(result.data.records!!))
                is Result.Error -> emit(Result.Error(result.error))
            }
        }
    }
}
