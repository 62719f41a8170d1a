/*
 * Starts and stops a staggered flicker over a ViewGroup's children; the animator list lives in a
 * view tag for the stop call.
 */
package com.pelvivio.link.common.ui.anim

import android.view.ViewGroup
import androidx.core.view.children
import com.pelvivio.link.R

/**
 * @description: 动画扩展
 **/

fun ViewGroup.startTwinkleWave() {
    val twinkles = ArrayList<TwinkleAnimator>()
    children.forEachIndexed { index, view ->
        view.alpha = 1 - index.toFloat() / childCount
        TwinkleAnimator(view).also {
            twinkles.add(it)
            it.start()
        }
    }

    setTag(R.id.animators_tag_id, twinkles)
}

fun ViewGroup.stopTwinkleWave() {
    (getTag(R.id.animators_tag_id) as? MutableList<*>)?.let { animators ->
        for (any in animators) {
            (any as? TwinkleAnimator)?.cancel()
        }
        animators.clear()
    }
}
