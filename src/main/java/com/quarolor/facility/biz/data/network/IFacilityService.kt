/*
 * Declares the Retrofit endpoints the facility feature calls: facility and equipment-type lists
 * for a center on a date, one facility's detail, equipment reservation and cancellation,
 * recommendations, and favorites management. Path templates are kept as constants in the companion
 * so the annotations can reference them, and each brace placeholder is filled by the @Path
 * argument with the same name. Every method is a suspend function returning a ResultEntity
 * wrapper, so callers run it in a coroutine and unwrap the server result themselves.
 */
package com.quarolor.facility.biz.data.network

import com.pelvivio.commonmodules.biz.mutualModule.data.entity.FacilityEntity
import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.quarolor.facility.biz.data.entity.EquipmentReserveBody
import com.quarolor.facility.biz.data.entity.EquipmentTypeEntity
import com.quarolor.facility.biz.data.entity.FacilityDetailEntity
import com.quarolor.facility.biz.data.entity.FacilityRecommendationEntity
import com.quarolor.facility.biz.data.entity.FavorFacilityEntity
import com.quarolor.facility.biz.data.entity.FavorOrderEntity
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IFacilityService {

    /**
     * Values are compile-time constants so annotation arguments can use them; ID is the
     * placeholder for a center, a facility or a registration, depending on the path.
     */
    companion object {
        const val CENTER_ID = "center_id"
        const val CATEGORY_ID = "category_id"
        const val ID = "id"
        const val PATH_FACILITIES_CENTER = "/portal/facilities/center/{$ID}"
        const val PATH_FACILITIES_DETAIL = "/portal/facilities/detail/{$ID}"
        const val PATH_FACILITIES_CENTER_FAVORITES = "/portal/facilities/center/{$ID}/favorites"
        const val PATH_FAVORITES_FACILITY_LIST = "/portal/favorites/center/{$CENTER_ID}/facilities"
        const val PATH_EQUIPMENT_REGISTRATIONS = "/portal/equipmentregistrations"
        const val PATH_EQUIPMENT_REGISTRATIONS_ID = "portal/equipmentregistrations/{$ID}"
        const val PATH_EQUIPMENT_TYPE_LIST = "/portal/categories/equipment/center/{$ID}"
        const val PATH_EQUIPMENT_RECOMMENDATION_LIST = "/portal/equipments/center/{$CENTER_ID}/category/{$CATEGORY_ID}"
        const val PATH_FAVORITES = "/portal/favorites"
        const val PATH_FAVORITES_FACILITY = "/portal/favorites/facility/{$ID}"
        const val PATH_FAVORITES_FACILITY_ORDER = "/portal/favorites/facilities/order"
    }

    /**
     * The Long date is sent as the date query parameter, for example ?date=1700000000000.
     */
    @GET(PATH_FACILITIES_CENTER)
    suspend fun getFacilityList(
        @Path(ID) centerId: Int,
        @Query("date") date: Long
    ): ResultEntity<RecordsEntity<FacilityEntity>>

    /**
     * Same arguments and reply shape as getFacilityList, but it hits the favorites subpath of the
     * center.
     */
    @GET(PATH_FACILITIES_CENTER_FAVORITES)
    suspend fun getHomeFacilityList(
        @Path(ID) centerId: Int,
        @Query("date") date: Long
    ): ResultEntity<RecordsEntity<FacilityEntity>>

    @GET(PATH_FACILITIES_DETAIL)
    suspend fun getFacilityDetail(
        @Path(ID) facilityId: Int
    ): ResultEntity<FacilityDetailEntity>

    @POST(PATH_EQUIPMENT_REGISTRATIONS)
    suspend fun reserveEquipment(@Body reserveBody: EquipmentReserveBody): ResultEntity<Boolean>

    @DELETE(PATH_EQUIPMENT_REGISTRATIONS_ID)
    suspend fun cancelEquipmentReservation(@Path(ID) equipmentRegId: Int): ResultEntity<Boolean>

    @GET(PATH_EQUIPMENT_TYPE_LIST)
    suspend fun getEquipmentTypeList(
        @Path(ID) centerId: Int,
        @Query("date") date: Long
    ): ResultEntity<RecordsEntity<EquipmentTypeEntity>>

    /**
     * The time argument goes out under the query name start, not time.
     */
    @GET(PATH_EQUIPMENT_RECOMMENDATION_LIST)
    suspend fun getFacilityRecommendationList(
        @Path(CENTER_ID) centerId: Long,
        @Path(CATEGORY_ID) categoryId: Long,
        @Query("start") time: Long,
        @Query("duration") duration: Int
    ): ResultEntity<FacilityRecommendationEntity>

    @GET(PATH_FAVORITES_FACILITY_LIST)
    suspend fun getFavorFacilityList(
        @Path(CENTER_ID) centerId: Long
    ): ResultEntity<RecordsEntity<FavorFacilityEntity>>

    @HTTP(method = "DELETE", path = PATH_FAVORITES, hasBody = true)
    suspend fun deleteFavorites(
        @Body favoriteIds: List<Int>
    ): ResultEntity<Boolean>

    /**
     * The Int in the reply is stored by IFavoriteAbilityImplFacility as the new favorite id.
     */
    @POST(PATH_FAVORITES_FACILITY)
    suspend fun favoritesFacility(
        @Path(ID) facilityId: Int
    ): ResultEntity<Int>

    @POST(PATH_FAVORITES_FACILITY_ORDER)
    suspend fun updateFavorOrder(
        @Body favorOrders: List<FavorOrderEntity>
    ): ResultEntity<Boolean>

}
