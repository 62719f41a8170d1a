/*
 * Source of the current center and of the center and category lists; ICenterFilterImpl reads
 * currentCenter once and loads getCenterList.
 */
package com.pelvivio.commonmodules.biz.setting.model

import com.pelvivio.commonmodules.biz.setting.data.entity.CategoryEntity
import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity
import commonmodules.biz.network.Result

interface ISelectCenterManager {

    var currentCenter: CenterEntity?

    suspend fun getCenterList(): Result<List<CenterEntity>>

    suspend fun getCategoryList(): Result<List<CategoryEntity>>
}
