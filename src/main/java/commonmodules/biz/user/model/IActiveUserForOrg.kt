/*
 * Exposes the active user's organisation time zone, name and reservedFurthestDate, plus suspend
 * calls that refresh the organisation and fetch its system settings as Result values.
 */
package commonmodules.biz.user.model

import com.pelvivio.link.biz.setting.org.data.entity.SelectOrgEntity

import commonmodules.biz.network.Result
import commonmodules.biz.setting.org.data.entity.SystemSettingsEntity

interface IActiveUserForOrg {

    val orgTimeZone: String

    val reservedFurthestDate: Int

    val orgName: String



    // 更新机构信息
    suspend fun updateOrg(): Result<SelectOrgEntity>

    suspend fun fetchSystemSettings(): Result<SystemSettingsEntity>

}
