/*
 * Flags for past items: whether to show them, and whether removal applies.
 */
package com.quarolor.schedule.ui.myaccount

data class PastAction(val show:Boolean=false, val isRemove:Boolean = false)
