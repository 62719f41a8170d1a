/*
 * A CoordinatorLayout behavior that follows an AppBarLayout's scroll and restyles header views.
 * layoutDependsOn caches the app bar's total scroll range. onDependentViewChanged reads that range
 * to turn the bar's offset into an expansion fraction. The fraction fades two masks and, at full
 * collapse or full expansion, recolors the calendar views and swaps the name and date views. These
 * views are looked up by id in the child's parent and great-grandparent, and any that are missing
 * are skipped.
 */
package com.pelvivio.link.ui.facility

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pelvivio.link.R
import com.google.android.material.appbar.AppBarLayout

import kotlin.math.max
import kotlin.math.min

class ScrollAppBarBehavior(private val context: Context, attrs: AttributeSet?): CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * Stays 0 until an AppBarLayout dependency is seen, which pins percent at 1 (expanded).
     */
    private var deltaYMax = 0f

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (dependency is AppBarLayout) {
            // Re-read on every call, so a changed scroll range is picked up before the next offset
            // calculation.
            deltaYMax = dependency.totalScrollRange.toFloat()
            return true
        }
        return false
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // dependency.y runs from 0 (expanded) down to -deltaYMax (collapsed), giving percent 1 to
        // 0, clamped; e.g. range 200, y -50 gives 150/200 = 0.75. An app bar that cannot scroll
        // stays expanded.
        val percent = if (deltaYMax == 0f) 1.0f else min(1.0f, max(0.0f, deltaYMax + dependency.y) / deltaYMax)

        (child.parent as? View)?.findViewById<View>(R.id.date_picker_mask)?.apply {
            // Masks are the inverse of expansion, so percent 0.75 gives alpha 0.25, and a fully
            // collapsed bar gives an opaque mask.
            alpha = 1 - percent
        }

        ((child.parent.parent.parent as? View)?.findViewById<View>(R.id.action_bar_mask)
            )?.apply {
            alpha = 1 - percent
        }
        // Only the exact endpoints trigger the color and visibility changes, so views keep their
        // last state while the bar is between the two ends.
        val topIfZero = percent == 0.0f
        val bottomIfOne = percent == 1.0f
        val calendar = ((child.parent.parent.parent as? View)?.findViewById<TextView>(com.captivate.mymca.R.id.common_calendar))
        val calendarArrow = ((child.parent.parent.parent as? View)?.findViewById<TextView>(R.id.common_calendar_arrow))
        if (topIfZero) {
            context?.getColor(R.color.button_blue)?.let {
                calendar?.setTextColor(it)
                calendarArrow?.setTextColor(it)
            }
        }
        if (bottomIfOne) {
            calendar?.setTextColor(Color.WHITE)
            calendarArrow?.setTextColor(Color.WHITE)
        }
        val tvCatName = (child.parent.parent.parent as? View)?.findViewById<View>(com.captivate.mymca.R.id.common_name)
        val tvDate = (child.parent.parent.parent as? View)?.findViewById<View>(com.captivate.mymca.R.id.common_date)
        // Collapsed shows the date and hides the name, and expanded does the reverse.
        if (topIfZero) {
            tvCatName?.visibility = View.GONE
            tvDate?.visibility = View.VISIBLE
        }
        if (bottomIfOne) {
            tvCatName?.visibility = View.VISIBLE
            tvDate?.visibility = View.GONE
        }
        return true
    }
}
