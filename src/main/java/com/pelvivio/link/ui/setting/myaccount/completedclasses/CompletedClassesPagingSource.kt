/*
 * Feeds completed class registrations to the paging library one page at a time, using page numbers
 * as keys. It only pages forward. Failures become error results after a token-expiry check.
 */
package com.pelvivio.link.ui.setting.myaccount.completedclasses

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.quarolor.schedule.biz.data.entity.ActivityRegistrationsCompletedEntity
import com.quarolor.schedule.biz.data.network.IScheduleService
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException

class CompletedClassesPagingSource(
    val service: IScheduleService,
    val customerId: Int? = null
) : PagingSource<Int, ActivityRegistrationsCompletedEntity>() {
    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, ActivityRegistrationsCompletedEntity> {
        return try {
            // The first load has no key, so page 1 is requested.
            val currentPage = params.key ?: 1

            // A null customer id is sent as 0.
            val response = service.getActivityRegistrationsCompleted(currentPage, params.loadSize, customerId ?: 0)
            val current = response.data?.current ?: 0
            val pages = response.data?.pages ?: 0
            val records = response.data?.records ?: listOf()

            // For example, current 2 of 5 pages gives next key 3, and 5 of 5 gives null, which
            // stops appending. Missing data gives 0 of 0, which also gives null.
            val nextKey = if (current < pages) current.plus(1) else null

            LoadResult.Page(
                data = records,
                prevKey = null,
                nextKey = nextKey
            )
        } catch (e: Exception) {
            val exception = handleException(e)
            // Runs before the error result is returned, so an expired token is handled even though
            // the page load fails.
            exception.checkTokenExpired()
            LoadResult.Error(exception.error)
        }
    }

    // A refresh starts again from the first page.
    override fun getRefreshKey(state: PagingState<Int, ActivityRegistrationsCompletedEntity>): Int? = null
}
