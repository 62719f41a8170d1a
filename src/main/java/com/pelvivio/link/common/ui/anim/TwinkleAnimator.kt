/*
 * Makes a view flicker: it first fades from its current alpha down to the minimum, then loops
 * between minimum and maximum forever, reversing each time. Both animators drive the view's alpha
 * property.
 */
package com.pelvivio.link.common.ui.anim

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * @description: 闪烁动画
 **/

class TwinkleAnimator(
        private val mView: View, // 要应用动画的view
        private val mMaxAlpha: Float = 1f,  // 最大透明度
        private val mMinAlpha: Float = 0.2f,  // 最小透明度
        private val mDuration: Long = 1500,  // 动画总时长
        private val mInterpolator: TimeInterpolator = AccelerateDecelerateInterpolator() // 动画插值器
) {

    companion object {
        public const val ALPHA = "alpha"
    }

    private val mLoopAnim: ObjectAnimator =
        ObjectAnimator.ofFloat(mView, ALPHA, mMinAlpha, mMaxAlpha).apply {
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            // Each one-way pass takes half the total, so one full down-and-up cycle lasts
            // mDuration.
            duration = mDuration / 2
            interpolator = mInterpolator
        }

    // 让透明度降到最低动画，当透明度降到最低时，则开启 [mLoopAnim] 动画
    private val mFadeOutAnim: ObjectAnimator =
        ObjectAnimator.ofFloat(mView, ALPHA, mView.alpha, mMinAlpha).apply {
            // Scaled by the distance still to fall: with defaults and alpha 0.6, 750 * 0.5 = 375
            // ms; an alpha below the minimum gives 0.
            duration = (mDuration / 2 * ((mView.alpha - mMinAlpha) / (mMaxAlpha - mMinAlpha))).toLong().coerceAtLeast(0L)
            interpolator = mInterpolator.also {
                addUpdateListener {
                    val alpha = it.animatedValue as Float
                    if (alpha <= mMinAlpha) {
                        it.cancel()
                        mLoopAnim.start()
                    }
                }
            }
        }

    /**
     * 开启动画
     */
    fun start(delay: Long = 0L) {
        // The delay applies only to the fade-out; the loop starts without one.
        mFadeOutAnim.startDelay = delay
        mFadeOutAnim.start()
    }

    fun cancel() {
        mLoopAnim.cancel()
        mFadeOutAnim.cancel()
    }

}
