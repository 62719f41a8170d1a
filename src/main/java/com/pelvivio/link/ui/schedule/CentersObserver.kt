/*
 * Copies each successful center result into a shared Ref cell that other code reads later.
 */
package com.pelvivio.link.ui.schedule

import androidx.lifecycle.Observer
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import commonmodules.biz.network.Result
import kotlin.jvm.internal.Ref

internal class CentersObserver(val centers: Ref.ObjectRef<List<CenterEntity>?>) : Observer<Result<List<CenterEntity>>> {
    override fun onChanged(it: Result<List<CenterEntity>>) {
        // Non-success results are ignored, keeping the last good list.
        if (it is Result.Success) {
            centers.element = it.data
        }
    }
}
