/*
 * Moves the child with its AppBarLayout dependency, 1.1 times as far, and fades it out as the bar
 * rises.
 */
package com.pelvivio.link.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelvivio.link.R
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.max
import kotlin.math.min

class ScrollAppBarBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<View>(context, attrs) {

    private var deltaYMax = 0f

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {

        // The child's top minus the profile view's height is computed on the first change. It is
        // recomputed only while that result stays 0.
        if (deltaYMax == 0f) {
            val profile = (child.parent as? View)?.findViewById<View>(R.id.user_profile)
            deltaYMax = (child.top - (profile?.height ?: 0)).toFloat()
        }

        child.translationY = dependency.y * 1.1f
        // Example: with deltaYMax 200, a y of -50 gives alpha 0.75 and translationY -55.
        child.alpha = min(1f, max(0f, deltaYMax + dependency.y) / deltaYMax)
        return true
    }
}
