/*
 * Fades the child view in as the AppBarLayout it depends on scrolls away. Its alpha is one minus
 * the same progress value that ScrollActionBarBehavior computes.
 */
package com.pelvivio.link.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.max
import kotlin.math.min

class ScrollActionBarBackgroundBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<View>(context, attrs) {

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
        // Example: with totalScrollRange 250, deltaYMax is 100. A y of 0 gives progress 1 and
        // alpha 0. A y of -50 gives progress 0.5. A y of -100 or lower gives progress 0 and alpha
        // 1.
        val progress = min(1F, max(0f, deltaYMax + dependency.y) / deltaYMax)
        child.alpha = 1 - progress
        return true
    }
}
