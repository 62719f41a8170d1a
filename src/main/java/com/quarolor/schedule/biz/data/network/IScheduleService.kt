/*
 * Declares the Retrofit endpoints used by the schedule feature: activity lists and details,
 * favorites, family members, plain and flexible reservations, waitlists and completed
 * registrations. Every call is a suspend function whose payload is wrapped in ResultEntity, and
 * list results are further wrapped in RecordsEntity. Paths live in the companion as constants with
 * {id} and {customer_id} placeholders, filled from parameters tagged @Path(ID) and
 * @Path(CUSTOMER_ID). Several endpoints share one path and differ only by HTTP verb or by body
 * type, so the verb decides whether a reservation or waitlist entry is created or removed.
 */
package com.quarolor.schedule.biz.data.network

import com.pelvivio.commonmodules.biz.network.data.RecordsEntity
import com.pelvivio.commonmodules.biz.network.data.ResultEntity
import com.pelvivio.link.biz.schedule.data.entity.ActivityReservedSuccessEntity
import com.quarolor.schedule.biz.data.entity.ActivityDetailEntity
import com.quarolor.schedule.biz.data.entity.ActivityRegistrationsCompletedEntity
import com.quarolor.schedule.biz.data.entity.FamilyMemberEntity
import com.quarolor.schedule.biz.data.entity.ScheduleEntity
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionEntity
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionRequestBody
import com.quarolor.schedule.biz.data.entity.flexreg.FinishContextSessionRequestBodyPay
import com.quarolor.schedule.biz.data.entity.flexreg.FlexRegReserveResultEntity

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IScheduleService {

    companion object {
        const val PATH_SCHEDULE_LIST_V2 = "/portal/v2/activitydates"
        /**
         * This path and PATH_FAVORITES_ACTIVITYDATE have no leading slash, so Retrofit resolves
         * them relative to the base URL's path. The slashed paths resolve from the host root
         * instead.
         */
        const val PATH_ACTIVITY_DETAIL_V2 = "portal/v2/activitydates/{id}"
        const val PATH_FAVORITES_ACTIVITIES = "/portal/favorites/activities"
        const val PATH_FAVORITES = "/portal/favorites"
        const val PATH_FAMILY_MEMBERS = "/portal/customers/familymembers"
        const val PATH_RESERVE = "/portal/activitydates/{id}/customer/{customer_id}/reserve"
        const val PATH_RESERVE_V2 = "/portal/v2/activitydates/{id}/customer/{customer_id}/reserve"
        const val PATH_FAVORITES_ACTIVITYDATE = "portal/favorites/activitydate/{id}"
        const val PATH_FINISH_FINISH_ENROLLMENT =
            "/portal/activitydates/{id}/customer/{customer_id}/finishenrollment"
        const val PATH_FINISH_CANCELLATION =
            "/portal/activitydates/{id}/customer/{customer_id}/finishcancellation"
        const val PATH_SPOT = "/portal/activitydates/{id}/reserve/spot"
        const val PATH_WAIT_LIST = "/portal/activitydates/{id}/customer/{customer_id}/waitlist"
        const val PATH_ACTIVITY_REGISTRATIONS_COMPLETED =
            "/portal/v2/activityregistrations/completed"
        const val PATH_ACTIVITY_REGISTRATIONS_COMPLETED_FAMILY_MEMBERS =
            "/portal/activityregistrations/completed/familymembers"
        const val ID = "id"
        const val CUSTOMER_ID = "customer_id"
        const val PATH_TRY_RESERVE = "/portal/activitydates/{id}/customer/{customer_id}/tryreserve"
    }

    /**
     * Retrofit leaves out a query parameter whose value is null. Omitting customerId or categoryId
     * therefore drops that filter from the request, while centerId and date are always sent.
     */
    @GET(PATH_SCHEDULE_LIST_V2)
    suspend fun getScheduleList(
        @Query("centerId")
        centerId: Int,
        @Query("customerId")
        customerId: Int? = null,
        @Query("categoryId")
        categoryId: Int? = null,
        @Query("date")
        date: Long
    ): ResultEntity<RecordsEntity<ScheduleEntity>>

    @GET(PATH_ACTIVITY_DETAIL_V2)
    suspend fun getActivityDetail(
        @Path(ID) activityId: Int,
        @Query("customerId")
        customerId: Int? = null
    ): ResultEntity<ActivityDetailEntity>

    @GET(PATH_FAVORITES_ACTIVITIES)
    suspend fun getFavoriteActivities(): ResultEntity<RecordsEntity<ScheduleEntity>>

    @GET(PATH_FAMILY_MEMBERS)
    suspend fun getFamilyMembers(): ResultEntity<RecordsEntity<FamilyMemberEntity>>

    @POST(PATH_FAVORITES_ACTIVITYDATE)
    suspend fun favoritesActivityDate(@Path(ID) activityId: Int): ResultEntity<Int>

    @HTTP(method = "DELETE", hasBody = true, path = PATH_FAVORITES)
    suspend fun deleteFavorites(@Body favoriteIds: List<Int>): ResultEntity<Boolean>

    @POST(PATH_RESERVE)
    suspend fun reserveActivityDate(
        @Path(ID) activityId: Int,
        @Path(CUSTOMER_ID) customerId: Int
    ): ResultEntity<ActivityReservedSuccessEntity>

    /**
     * Shares PATH_RESERVE with reserveActivityDate; the DELETE verb is what turns this into a
     * cancellation.
     */
    @DELETE(PATH_RESERVE)
    suspend fun cancelActivityDate(@Path(ID) activityId: Int, @Path(CUSTOMER_ID) customerId: Int): ResultEntity<Unit>

    /**
     * This and finishEnrollmentPay hit the same URL and differ only in the request body type.
     * Choosing a method therefore decides which body shape the server receives.
     */
    @HTTP(method = "POST", hasBody = true, path = PATH_FINISH_FINISH_ENROLLMENT)
    suspend fun finishEnrollment(
        @Path(ID) activityId: Int,
        @Path(CUSTOMER_ID) customerId: Int,
        @Body requestBody: FinishContextSessionRequestBody
    ): ResultEntity<FinishContextSessionEntity>

    @HTTP(method = "POST", hasBody = true, path = PATH_FINISH_FINISH_ENROLLMENT)
    suspend fun finishEnrollmentPay(
        @Path(ID) activityId: Int,
        @Path(CUSTOMER_ID) customerId: Int,
        @Body requestBody: FinishContextSessionRequestBodyPay
    ): ResultEntity<FinishContextSessionEntity>

    @HTTP(method = "POST", hasBody = true, path = PATH_FINISH_CANCELLATION)
    suspend fun finishCancellation(
        @Path(ID) activityId: Int,
        @Path(CUSTOMER_ID) customerId: Int,
        @Body requestBody: FinishContextSessionRequestBody
    ): ResultEntity<FinishContextSessionEntity>

    @HTTP(method = "POST", hasBody = true, path = PATH_FINISH_CANCELLATION)
    suspend fun finishCancellationPay(
        @Path(ID) activityId: Int,
        @Path(CUSTOMER_ID) customerId: Int,
        @Body requestBody: FinishContextSessionRequestBodyPay
    ): ResultEntity<FinishContextSessionEntity>

    @DELETE(PATH_SPOT)
    suspend fun releaseSpot(@Path(ID) activityId: Int, @Query("context_session_id") contextSessionId: String, @Query("refund") refund: Boolean): ResultEntity<Unit>

    /**
     * POST and DELETE on PATH_WAIT_LIST add and remove the same customer's waitlist entry.
     */
    @POST(PATH_WAIT_LIST)
    suspend fun watchActivityDate(@Path(ID) activityId: Int, @Path(CUSTOMER_ID) customerId: Int): ResultEntity<Boolean>

    @DELETE(PATH_WAIT_LIST)
    suspend fun withdrawActivityDate(@Path(ID) activityId: Int, @Path(CUSTOMER_ID) customerId: Int): ResultEntity<Boolean>

    /**
     * Either id may be null and is then left out of the query. This lets the caller reserve with a
     * pass, with a membership, or with neither.
     */
    @POST(PATH_RESERVE_V2)
    suspend fun reserveFlexRegDate(
        @Path(ID) activityId: Int,
        @Path(CUSTOMER_ID) customerId: Int,
        @Query("pass_id")
        passId: Long? = null,
        @Query("membership_id")
        membershipId: Long? = null
    ): ResultEntity<FlexRegReserveResultEntity>

    @DELETE(PATH_RESERVE_V2)
    suspend fun cancelFlexRegDate(
        @Path(ID) activityId: Int,
        @Path(CUSTOMER_ID) customerId: Int
    ): ResultEntity<FlexRegReserveResultEntity>

    /**
     * Uses the non-v2 tryreserve path but returns the same FlexRegReserveResultEntity as the v2
     * reserve and cancel calls.
     */
    @POST(PATH_TRY_RESERVE)
    suspend fun tryReserveFlexRegDate(
        @Path(ID) activityId: Int,
        @Path(CUSTOMER_ID) customerId: Int
    ): ResultEntity<FlexRegReserveResultEntity>

    /**
     * Paged query: current selects the page and size its length, both sent as query values
     * alongside customerId.
     */
    @GET(PATH_ACTIVITY_REGISTRATIONS_COMPLETED)
    suspend fun getActivityRegistrationsCompleted(
        @Query("current")
        current: Int,
        @Query("size")
        size: Int,
        @Query("customerId")
        customerId: Int
    ): ResultEntity<RecordsEntity<ActivityRegistrationsCompletedEntity>>

    @GET(PATH_ACTIVITY_REGISTRATIONS_COMPLETED_FAMILY_MEMBERS)
    suspend fun getRegistrationCompletedFamilyMembers(): ResultEntity<RecordsEntity<FamilyMemberEntity>>

}
