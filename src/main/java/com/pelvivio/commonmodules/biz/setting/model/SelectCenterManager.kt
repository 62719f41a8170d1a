/*
 * Loads center and category lists and keeps the active user's selected center in line with the
 * latest center list. Both list calls share one pattern: fetch, offer the response to the global
 * handler, convert, then unwrap the paged records into a plain list. The selected center lives in
 * the injected IActiveUserForCenter, which the property reads and writes directly.
 * isNeedShowSelectCenter refreshes the selection through updateSelectedCenter before deciding.
 */
package com.pelvivio.commonmodules.biz.setting.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.CategoryEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import com.pelvivio.commonmodules.biz.setting.data.network.ISelectCenterService
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter
import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class SelectCenterManager(
    private val service: ISelectCenterService,
    private val activeUserForCenter: IActiveUserForCenter
) : ISelectCenterManager, ISelectCenterLost {

    override suspend fun getCenterList(): Result<List<CenterEntity>> {
        val recordsResult = try {
            val apiResultEntity = service.getCenterList()
            CommonResultHandler.handler?.handleResult(apiResultEntity)
            handleSuccess(apiResultEntity)
        } catch (e: Throwable) {
            val result = handleException<RecordsEntity<CenterEntity>>(e)
            checkTokenExpired(result)
            result
        }

        // On success the records list is unwrapped; an Error is rebuilt so that its type matches
        // the list result.
        return when (recordsResult) {
            is Result.Success -> {
                Result.Success(recordsResult.data.records!!)
            }
            is Result.Error -> {
                Result.Error(recordsResult.error)

            }
        }
    }

    override suspend fun getCategoryList(): Result<List<CategoryEntity>> {
        val recordsResult = try {
            val apiResultEntity = service.getCategoryList()
            CommonResultHandler.handler?.handleResult(apiResultEntity)
            handleSuccess(apiResultEntity)
        } catch (e: Throwable) {
            val result = handleException<RecordsEntity<CategoryEntity>>(e)
            checkTokenExpired(result)
            result
        }

        return when (recordsResult) {
            is Result.Success -> {
                Result.Success(recordsResult.data.records!!)
            }
            is Result.Error -> {
                Result.Error(recordsResult.error)

            }
        }
    }

    /**
     * Holds no state of its own: reads and writes go straight to activeUserForCenter, so changes
     * made elsewhere are seen here.
     */
    override var currentCenter: CenterEntity?
        set(center) {
            activeUserForCenter.currentCenter = center
        }
        get() {
            return activeUserForCenter.currentCenter
        }

    /**
     * Returns true when nothing is selected, or when the selection is missing from the fetched
     * list; if the fetch fails, the selection is kept and false is returned.
     */
    override suspend fun isNeedShowSelectCenter(): Boolean {
        // 尚未选择Center
        if (activeUserForCenter.currentCenter == null) {
            return true
        }
        // 已选中的Center不在最新列表中时，重置当前center
        updateSelectedCenter()
        if (activeUserForCenter.currentCenter == null) {
            return true
        }
        return false
    }

   internal suspend fun updateSelectedCenter() {
        val selectedCenter = activeUserForCenter.currentCenter
        val newCenterResult = getCenterList()
        if (newCenterResult is Result.Success) {
            val newCentersEntity = newCenterResult.data
            // Elvis binds tighter than ==, so a missing selected id is compared against -1; when
            // the ids match, the fresh entity replaces the stored one.
            val newSelectedCenter = newCentersEntity?.firstOrNull {
                it.id == selectedCenter?.id ?: -1
            }
            if (newSelectedCenter == null) {
                activeUserForCenter.clear()
            } else {
                activeUserForCenter.currentCenter = newSelectedCenter
            }
        }
    }
}
