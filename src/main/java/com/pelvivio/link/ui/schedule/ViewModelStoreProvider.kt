/*
 * Returns the store of the producer's result, which must be a ViewModelStoreOwner or the cast
 * throws.
 */
package com.pelvivio.link.ui.schedule

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

    internal class ViewModelStoreProvider(val ownerProducer: () -> Any?) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
