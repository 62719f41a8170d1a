/*
 * Animates the header child as its AppBarLayout dependency scrolls. One progress value, running
 * from 1 when expanded to 0 after deltaYMax of upward travel, drives several effects. It shrinks
 * and shifts the avatar, fades summary views, shows the sibling section container, and toggles the
 * barcode and date picker buttons. layoutDependsOn sets deltaYMax before any change callback.
 */
package com.pelvivio.link.ui.home

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.captivate.mymca.R
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.max
import kotlin.math.min

class ScrollActionBarBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<View>(context, attrs) {

    /**
     * This is the smallest scale the avatar reaches, at progress 0.
     */
    private val minScale: Float = 0.3f
    private var deltaYMax = 0f

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (dependency is AppBarLayout) {
            deltaYMax = dependency.totalScrollRange / 2.5f
            return true
        }
        return false
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        val progress = min(1F, max(0f, deltaYMax + dependency.y) / deltaYMax)

        val avatar = child.findViewById<View>(R.id.user_avatar)
        if (avatar != null)
            // Scale is 0.3 + 0.7 × progress, so progress 0.5 gives 0.65.
            avatar.scaleX = minScale + (1 - minScale) * progress
        if (avatar != null) {
            avatar.scaleY = minScale + (1 - minScale) * progress
        }
        if (avatar != null) {
            // At progress 0, an avatar 90 pixels wide moves 30 pixels left.
            avatar.translationX = (-(1 - progress) * avatar.width / 3)
        }
        if (avatar != null) {
            avatar.translationY = -(1 - progress) * avatar.height / 3 * 1.4f
        }
        val summary = child.findViewById<View>(com.pelvivio.link.R.id.user_info_details)
        if (summary != null) {
            // This view fades over the first third of the travel. With deltaYMax 90, a y of -15
            // gives alpha 0.5 and a y of -30 gives alpha 0.
            summary.alpha = max(0F, deltaYMax / 3f + dependency.y) / deltaYMax * 3f
        }
        val summaryTitle = child.findViewById<View>(com.pelvivio.link.R.id.user_info_summary)
        if (summaryTitle != null) {
            summaryTitle.alpha = (1 - progress)
        }
        val summaryTitleTitle = child.findViewById<View>(com.pelvivio.link.R.id.user_info_summary_title)
        if (summaryTitleTitle != null) {
            summaryTitleTitle.translationX = (-(1 - progress) * summaryTitleTitle.width / 2)
        }

        // The section container is a sibling, found through the parent, and it becomes visible as
        // progress rises.
        val container = (child.parent as? View)?.findViewById<View>(com.pelvivio.link.R.id.section_container)
        container?.alpha = progress

        // This is true exactly when progress has reached 0, which means the bar has travelled its
        // full deltaYMax.
        val isAtTop = (deltaYMax + dependency.y) <= 0f
        if (summaryTitle != null) {
            summaryTitle.background = ColorDrawable(if (isAtTop) Color.WHITE else Color.TRANSPARENT)
        }
        val barCodeButton = child.findViewById<View>(R.id.user_barcode)
        if (barCodeButton != null) {
            barCodeButton.isEnabled = !isAtTop
        }
        val datePicker = child.findViewById<View>(R.id.date_picker)
        if (datePicker != null) {
            datePicker.isEnabled = isAtTop
        }
        return true
    }
}
