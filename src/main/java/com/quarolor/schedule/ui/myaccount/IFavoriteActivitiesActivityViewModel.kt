/*
 * Operations for a favorite-activities screen: loading against a reference time, handling past
 * items, and an edit mode for bulk selection and removal.
 */
package com.quarolor.schedule.ui.myaccount

interface IFavoriteActivitiesActivityViewModel {

    fun loadList(now: Long)

    fun showPastFavoriteActivities()

    fun removePastFavoriteActivities()

    fun enterEditMode()

    fun selectAllItems()

    fun unselectAllItems()

    fun updateSelectedItems()

    fun removeSelectedItems()

    fun cancelEditMode()

    fun isInEditMode(): Boolean

    fun isEmpty(): Boolean

}
