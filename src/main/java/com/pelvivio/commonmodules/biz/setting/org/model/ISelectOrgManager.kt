/*
 * Declares how the chosen organization is read and saved, how selectable organizations are listed,
 * and how one is pinned by id and CA flag.
 */
package com.pelvivio.commonmodules.biz.setting.org.model

import com.pelvivio.link.biz.setting.org.data.entity.SelectOrgEntity

import commonmodules.biz.network.Result

interface ISelectOrgManager {

    /**
     * 选中的组织
     */
    val selectOrg: SelectOrgEntity?

    fun saveSelectOrg(orgEntity: SelectOrgEntity)

    /**
     * 获取 Org List
     */
    suspend fun fetchOrgList(): Result<List<SelectOrgEntity>>

    /**
     * 固定 Org
     */
    suspend fun selectFixedOrg(orgId: Int, isCA: Boolean): Result<Unit>
}
