/*
 * Backs the notification list screen with three data paths from INotificationsManager. The first
 * is a paged flow of notifications loaded one server page at a time. The other two are one-shot
 * calls, marking all notifications read and fetching the unread count. Each call starts when its
 * event LiveData is set, and its result LiveData runs the manager call in a coroutine for every
 * new event value while it is observed. The paged flow is cached in viewModelScope, so collectors
 * share the pages already loaded until the view model is cleared.
 */
package com.quarolor.notifactions.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.quarolor.notifactions.biz.model.INotificationsManager
import com.quarolor.notifactions.biz.model.data.entity.NotificationEntity

import commonmodules.biz.network.Result

/**
 * View model of the notification list, as the notifications module binds it.
 */
class NotificationsViewModel(
    private val userManager: IActiveUserForActiveLink,
    private val manager: INotificationsManager
) : ViewModel() {

    /**
     * Pages start at 1 and every load asks for one page, so a key is the server's page number.
     */
    val notificationList = Pager(
        config = PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE),
        pagingSourceFactory = {
            object : PagingSource<Int, NotificationEntity>() {
                /**
                 * A null refresh key makes every refresh restart from page 1 rather than near the
                 * last position.
                 */
                override fun getRefreshKey(state: PagingState<Int, NotificationEntity>): Int? = null

                /**
                 * nextKey comes from the server's paging fields. For example, current 2 of pages 5
                 * gives nextKey 3, while current 5 of 5 gives null and ends the list. A missing
                 * current or pages counts as 0, which also ends the list, and missing records give
                 * an empty page.
                 */
                override suspend fun load(params: LoadParams<Int>): LoadResult<Int, NotificationEntity> =
                    when (val result = manager.getNotificationList(params.key ?: 1, params.loadSize)) {
                        is Result.Success -> {
                            val current = result.data.current ?: 0
                            val pages = result.data.pages ?: 0
                            LoadResult.Page(
                                data = result.data.records ?: listOf(),
                                prevKey = null,
                                nextKey = if (current < pages) current + 1 else null
                            )
                        }
                        is Result.Error -> LoadResult.Error(result.error)
                    }
            }
        }
    ).flow.cachedIn(viewModelScope)

    /**
     * Setting any value, null included, triggers exactly one readAllNotifications call, whose
     * result is emitted on readAllResult.
     */
    val readAllEvent = MutableLiveData<Void>()
    val readAllResult: LiveData<Result<Int>> =
        readAllEvent.switchMap {
            liveData {
                emit(manager.readAllNotifications())
            }
        }

    /**
     * Same pattern as readAllEvent: each set value fetches the unread count once.
     */
    val loadUnreadCountEvent = MutableLiveData<Void>()
    val loadUnreadCountResult: LiveData<Result<Int>> =
        loadUnreadCountEvent.switchMap {
            liveData {
                emit(manager.getNotificationsUnreadCount())
            }
        }

    companion object {
        /**
         * Used both as the page size and as the initial load size, so every load asks the server
         * for 20 records.
         */
        const val PAGE_SIZE = 20
    }
}
