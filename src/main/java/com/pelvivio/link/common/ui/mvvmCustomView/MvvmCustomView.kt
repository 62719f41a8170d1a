/*
 * A LinearLayout base class that, once attached to a window, finds a LifecycleOwner from its
 * context and passes it to onLifecycleOwnerAttached. The lookup tries the view's context first,
 * then the base context of a ContextThemeWrapper. It throws if neither is an owner, so subclasses
 * must live inside a lifecycle-aware host.
 */
package com.pelvivio.link.common.ui.mvvmCustomView

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.widget.LinearLayout

import androidx.annotation.CallSuper
import androidx.lifecycle.LifecycleOwner

import com.example.matthias.mvvmcustomviewexample.mvvm.IMvvmCustomView

@Suppress("LeakingThis")
abstract class MvvmCustomView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet),
        IMvvmCustomView {

    @CallSuper
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The themed wrapper is unwrapped only one level, and the throw aborts onAttachedToWindow.
        val lifecycleOwner = getLifecycleOwner(context)
            ?: (if (context is ContextThemeWrapper) getLifecycleOwner((context as ContextThemeWrapper).baseContext) else null)
            ?: throw Throwable("context is not LifecycleOwner")

        onLifecycleOwnerAttached(lifecycleOwner)
    }

    private fun getLifecycleOwner(context: Context): LifecycleOwner? =
            if (context is LifecycleOwner) context else null
}
