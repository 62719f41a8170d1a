/*
 * Declares one callback through which a custom view receives a LifecycleOwner.
 */
package com.example.matthias.mvvmcustomviewexample.mvvm

import androidx.lifecycle.LifecycleOwner

interface IMvvmCustomView {

    fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner)
}
