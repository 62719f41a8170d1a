/*
 * Backs a screen listing favorite activities, turning each user command into a posted event whose
 * switchMap-ed LiveData the view observes. loadList fetches the list from the schedule manager,
 * splits it into past and future items and caches both, and later calls work on those caches. Edit
 * mode, item selection and the two removal paths all read and mutate the same cached item objects.
 * Removal results come back on their own streams.
 */
package com.quarolor.schedule.ui.myaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForActiveLink
import com.quarolor.schedule.biz.model.IScheduleManager
import com.quarolor.schedule.ui.SelectFamilyMember

import commonmodules.biz.network.Result

class FavoriteActivitiesActivityViewModel(private val
                                          manager: IScheduleManager,
                                          private val userForActiveLink:
                                          IActiveUserForActiveLink) :
        ViewModel(), IFavoriteActivitiesActivityViewModel {
    /**
     * Only showPastFavoriteActivities changes this, and only to false, so past items stay visible
     * for the rest of the ViewModel's life.
     */
    private var isOnlyShowFuture = true
    /**
     * Filled only by a successful load, so selection and removal calls made before that act on
     * empty lists.
     */
    private var futureList = listOf<FavoriteActivityItem>()
    private var pastList = listOf<FavoriteActivityItem>()

    /**
     * Starts from PastAction's default until the first load or mode change posts a real state.
     */
    private val pastActionEvent = MutableLiveData(PastAction())
    val pastActionResult = pastActionEvent.switchMap {
        liveData { emit(it) }
    }

    private val loadListEvent = MutableLiveData<Long>()
    /**
     * Each posted timestamp runs a fresh fetch, and switchMap forwards only the newest load's
     * results.
     */
    val loadListResult = loadListEvent.switchMap { timestamp ->
        liveData {
            when(val result = manager.getFavoriteActivityList()) {
                is Result.Success -> {
                    val list = result.data.map {
                        FavoriteActivityItem(it, false, timestamp)
                    }
                    futureList = list.filter { !it.isPast() }
                    pastList = list.filter { it.isPast() }

                    // The first flag says whether any past items exist and the second whether they
                    // are currently shown.
                    pastActionEvent.postValue(
                        PastAction(pastList.isNotEmpty(), !isOnlyShowFuture))

                    // Example: 2 past and 3 future items give 3 rows in future-only mode, or 5
                    // rows with the past ones first.
                    val resultList = if (isOnlyShowFuture) futureList else allList
                    emit(Result.Success(resultList))
                }
                is Result.Error -> emit(Result.Error(result.error))
            }
        }
    }

    private val displayListEvent = MutableLiveData<List<FavoriteActivityItem>>()
    val displayListResult = displayListEvent.switchMap {
        liveData { emit(it) }
    }

    private val removePastEvent = MutableLiveData<List<Int>>()
    /**
     * Uses the same delete call as removeSelectedResult, but a separate stream lets the view tell
     * which removal finished.
     */
    val removePastResult: LiveData<Result<Boolean>> = removePastEvent.switchMap {
        liveData {
            when (val result = manager.deleteFavoriteActivityList(it)) {
                is Result.Success -> emit(result)
                is Result.Error -> emit(result)
            }
        }
    }

    private val removeSelectedEvent = MutableLiveData<List<Int>>()
    val removeSelectedResult: LiveData<Result<Boolean>> = removeSelectedEvent.switchMap {
        liveData {
            when (val result = manager.deleteFavoriteActivityList(it)) {
                is Result.Success -> emit(result)
                is Result.Error -> emit(result)
            }
        }
    }

    private val showSelectAllButtonEvent = MutableLiveData<Boolean>()
    val showSelectAllButtonResult = showSelectAllButtonEvent.switchMap {
        liveData { emit(it) }
    }

    private val enableRemoveButtonEvent = MutableLiveData<Boolean>()
    val showRemoveButtonResult = enableRemoveButtonEvent.switchMap {
        liveData { emit(it) }
    }

    private val allList: List<FavoriteActivityItem>
        get() = pastList + futureList

    override fun loadList(now: Long) {
        loadListEvent.postValue(now)
    }

    override fun showPastFavoriteActivities() {
        isOnlyShowFuture = false
        pastActionEvent.postValue(PastAction(pastList.isNotEmpty(), !isOnlyShowFuture))
        displayListEvent.postValue(allList)
    }

    override fun removePastFavoriteActivities() {
        // Sends the ids of every cached past item; with no past items an empty list is still
        // posted.
        removePastEvent.postValue(pastList.map { it.entity.id })
    }

    override fun enterEditMode() {
        isEditModeEvent.postValue(true)
        showPastFavoriteActivities()
        // postValue delivers only the latest pending value, so this overrides the PastAction
        // posted inside showPastFavoriteActivities and hides the past action while editing.
        pastActionEvent.postValue(PastAction(false, !isOnlyShowFuture))
    }

    override fun cancelEditMode() {
        unselectAllItems()

        pastActionEvent.postValue(PastAction(pastList.isNotEmpty(), !isOnlyShowFuture))
        isEditModeEvent.postValue(false)
    }

    private var isEditModeEvent = MutableLiveData(false)
    val editingModelResult = isEditModeEvent.switchMap {
        liveData { emit(it) }
    }

    override fun isInEditMode(): Boolean {
        // Reads the last delivered value, which can lag a postValue still pending from
        // enterEditMode or cancelEditMode.
        return isEditModeEvent.value!!
    }

    override fun updateSelectedItems() {
        // Example: with 2 of 5 items selected, both buttons show. With all 5 selected, select-all
        // hides. An empty list hides select-all and disables remove.
        val showSelectAllButton = allList.count { it.selected } != allList.size
        val showRemoveButton = allList.count { it.selected } > 0
        showSelectAllButtonEvent.postValue(showSelectAllButton)
        enableRemoveButtonEvent.postValue(showRemoveButton)
    }

    override fun selectAllItems() {
        // Flags are set on the cached item objects themselves, so any list already handed to the
        // view sees the change.
        allList.forEach { it.selected = true }
        updateSelectedItems()
    }

    override fun unselectAllItems() {
        allList.forEach { it.selected = false }
        updateSelectedItems()
    }

    override fun removeSelectedItems() {
        // Includes selected past items even while only future items are displayed.
        removeSelectedEvent.postValue(allList.filter { it.selected }.map { it.entity.id })
    }

    override fun isEmpty(): Boolean {
        return allList.isEmpty()
    }

    private fun customerId(): Int = userForActiveLink.customerId()

    /**
     * Falls back to an empty name when userInfo or its firstName is null.
     */
    private fun customerName(): String = userForActiveLink.userInfo?.firstName ?: ""

    fun customer(): SelectFamilyMember = SelectFamilyMember(customerId(), customerName())
}
