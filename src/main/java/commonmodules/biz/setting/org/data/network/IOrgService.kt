/*
 * Retrofit API with two suspending GET calls. One fetches an organisation whose id is put into the
 * URL path, and the other fetches system settings. Both return ResultEntity, so they can be passed
 * straight to resultOf.
 */
package commonmodules.biz.setting.org.data.network

import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.pelvivio.link.biz.setting.org.data.entity.SelectOrgEntity
import commonmodules.biz.setting.org.data.entity.SystemSettingsEntity
import retrofit2.http.GET
import retrofit2.http.Path

interface IOrgService {

    @GET(PATH_ORGS)
    suspend fun fetchOrg(@Path(ID) orgId: Int): ResultEntity<SelectOrgEntity>

    @GET(PATH_SYSTEM_SETTINGS)
    suspend fun fetchSystemSettings(): ResultEntity<SystemSettingsEntity>

    companion object {
        const val PATH_ORGS = "/portal/orgs/{id}"
        const val PATH_SYSTEM_SETTINGS = "/portal/systemsettings"

        // This must match the {id} placeholder in PATH_ORGS, or Retrofit rejects the @Path
        // binding.
        const val ID = "id"
    }
}
