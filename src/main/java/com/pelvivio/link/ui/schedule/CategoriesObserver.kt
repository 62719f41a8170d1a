/*
 * Copies each successful category result into a shared Ref cell that other code reads later.
 */
package com.pelvivio.link.ui.schedule

import androidx.lifecycle.Observer
import com.pelvivio.commonmodules.biz.setting.data.entity.CategoryEntity
import commonmodules.biz.network.Result
import kotlin.jvm.internal.Ref

internal class CategoriesObserver(val categories: Ref.ObjectRef<List<CategoryEntity>?>) : Observer<Result<List<CategoryEntity>>> {
    override fun onChanged(it: Result<List<CategoryEntity>>) {
        // Non-success results are ignored, keeping the last good list.
        if (it is Result.Success) {
            categories.element = it.data
        }
    }
}
