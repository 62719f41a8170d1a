/*
 * State for choosing a center: the chosen entity, the known centers, and a LiveData reporting
 * whether the list loaded.
 */
package com.pelvivio.commonmodules.biz.setting.model

import androidx.lifecycle.LiveData
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import commonmodules.biz.network.Result
import kotlin.Unit

interface ICenterFilter {

    var selectedCenter: CenterEntity

    val centerList: List<CenterEntity>

    val centerListResult: LiveData<Result<Unit>>
}
