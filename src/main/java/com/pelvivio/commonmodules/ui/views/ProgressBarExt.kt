/*
 * Shows or hides a progress bar. When an Activity is given, these calls also block or restore
 * touches on its whole window, so they should be called in pairs.
 */
package com.pelvivio.commonmodules.ui.views

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

/**
 * 展示进度条
 * @param activity 用于进度条显示时，不能进行点击操作，获取到Activity window后，设置属性
 */
fun ProgressBar.showProgress(activity: Activity?) {
    visibility = View.VISIBLE
    activity?.run { window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
}

/**
 * 隐藏进度条
 * @param activity 用于进度条显示时，不能进行点击操作，获取后，清除window属性
 */
fun ProgressBar.hideProgress(activity: Activity?) {
    // INVISIBLE still keeps the bar's layout space.
    visibility = View.INVISIBLE
    activity?.run { window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
}
