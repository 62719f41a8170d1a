/*
 * Contract for a selectable list item with an id, name and checked state.
 */
package com.quarolor.schedule.ui

interface IScrollItem {
    fun id(): Int

    /**
     * 判断是否选中
     */
    fun isChecked(): Boolean

    fun setChecked(checked: Boolean)

    fun name(): String
}
