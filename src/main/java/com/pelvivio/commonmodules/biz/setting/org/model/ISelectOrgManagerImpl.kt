/*
 * Fetches organization records from two API backends, a standard one and one flagged as CA, and
 * keeps the chosen one in shared preferences. AppEnv.isDebug() picks the QA or production URL for
 * each backend. fetchOrgList asks the standard service first and, outside debug builds, then the
 * CA service, merging both lists. selectFixedOrg loads one organization from the backend that isCA
 * names and stores it through saveSelectOrg; the selectOrg getter later reads it back from the
 * same key. Each request passes its response to CommonResultHandler before handleSuccess, and any
 * throwable goes through handleException and then checkTokenExpired.
 */
package com.pelvivio.commonmodules.biz.setting.org.model

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.setting.data.repository.ItemSharedPreferences
import com.pelvivio.commonmodules.biz.setting.org.data.network.ISelectOrgService
import com.pelvivio.link.biz.setting.org.data.entity.SelectOrgEntity
import com.pelvivio.networkmodule.network.PublicApiInterceptor
import com.pelvivio.networkmodule.network.RetrofitFactory
import com.pelvivio.networkmodule.network.serverConfig.AppEnv
import com.pelvivio.networkmodule.network.serverConfig.IServerConfigImplProd
import com.pelvivio.networkmodule.network.serverConfig.IServerConfigImplProdCA
import com.pelvivio.networkmodule.network.serverConfig.IServerConfigImplQA
import com.pelvivio.networkmodule.network.serverConfig.IServerConfigImplQACA
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ISelectOrgManagerImpl (private val preferences: ItemSharedPreferences) : ISelectOrgManager {
    companion object {
        /**
         * Shared by saveSelectOrg and the selectOrg getter, so changing it leaves selections saved
         * under the old key unread.
         */
        const val SELECT_ORG_KEY = "select_org_key"
    }
    /**
     * Standard records come first in the merged list, then CA records; any error in either request
     * fails the whole call.
     */
    override suspend fun fetchOrgList(): Result<List<SelectOrgEntity>> {
        val list = ArrayList<SelectOrgEntity>()
        // Both services are rebuilt on every call, and the underscore naming policy maps
        // snake_case JSON fields onto camelCase properties.
        val service = Retrofit.Builder()
            .baseUrl(if (AppEnv.isDebug()) IServerConfigImplQA().apiBaseUrl() else IServerConfigImplProd().apiBaseUrl())
            .client(RetrofitFactory.buildClient(PublicApiInterceptor()))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
            .build().create(ISelectOrgService::class.java)

        val caService = Retrofit.Builder()
            .baseUrl(if (AppEnv.isDebug()) IServerConfigImplQACA().apiBaseUrl() else IServerConfigImplProdCA().apiBaseUrl())
            .client(RetrofitFactory.buildClient(PublicApiInterceptor()))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
            .build().create(ISelectOrgService::class.java)

        // The handler call sits inside the try, so a throwable from handleResult also becomes an
        // Error result.
        val requestResult = try {
            val entity = service.fetchOrgList()
            CommonResultHandler.handler?.handleResult(entity)
            handleSuccess(entity)
        } catch (e: Throwable) {
            handleException(e).also { checkTokenExpired(it) }
        }

        // Debug builds only query the non-CA service
        if (AppEnv.isDebug()) {
            // Debug builds return the standard records as they came, without setting isCa on them.
            return when (requestResult) {
                is Result.Success -> Result.Success(requestResult.data.records!!)
                is Result.Error -> Result.Error(requestResult.error)
            }
        }
        if (requestResult is Result.Success) {
            // records!! is outside the try, so a response without records throws instead of
            // returning an Error.
            list.addAll(requestResult.data.records!!)
        } else if (requestResult is Result.Error) {
            // Returning here means the CA request is never sent.
            return Result.Error(requestResult.error)
        }

        val caRequestResult = try {
            val entity = caService.fetchOrgList()
            CommonResultHandler.handler?.handleResult(entity)
            handleSuccess(entity)
        } catch (e: Throwable) {
            handleException(e).also { checkTokenExpired(it) }
        }
        if (caRequestResult is Result.Success) {
            // apply sets isCa on each record object in place; for example, 3 standard and 2 CA
            // records give 5 entries, with only the last two flagged.
            list.addAll(caRequestResult.data.records!!.map { it.apply { isCa = true } })
        } else if (caRequestResult is Result.Error) {
            // A CA failure drops the standard records already gathered in list.
            return Result.Error(caRequestResult.error)
        }
        return Result.Success(list)
    }

    override fun saveSelectOrg(orgEntity: SelectOrgEntity) {
        // Writes under the same key each time, so a new selection replaces the previous one.
        preferences.saveItem(SELECT_ORG_KEY, orgEntity)
    }

    override val selectOrg: SelectOrgEntity? get() {
        val json = preferences.preferences.getString(SELECT_ORG_KEY, "")
        return try {
            // Only JsonSyntaxException is caught and mapped to null; other exceptions reach the
            // caller.
            preferences.gson.fromJson(json, SelectOrgEntity::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    /**
     * Loads one organization by id and saves it as the current selection; the result carries no
     * data, only success or the error.
     */
    override suspend fun selectFixedOrg(orgId: Int, isCA: Boolean): Result<Unit> {
        val service = Retrofit.Builder()
            .baseUrl(if (AppEnv.isDebug()) IServerConfigImplQA().apiBaseUrl() else IServerConfigImplProd().apiBaseUrl())
            .client(RetrofitFactory.buildClient(PublicApiInterceptor()))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
            .build().create(ISelectOrgService::class.java)

        val caService = Retrofit.Builder()
            .baseUrl(if (AppEnv.isDebug()) IServerConfigImplQACA().apiBaseUrl() else IServerConfigImplProdCA().apiBaseUrl())
            .client(RetrofitFactory.buildClient(PublicApiInterceptor()))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
            .build().create(ISelectOrgService::class.java)

        val requestResult = try {
            // isCA alone decides which backend receives the fetchOrg request.
            val entity = if (isCA) {
                caService
            } else {
                service
            }.fetchOrg(orgId)
            CommonResultHandler.handler?.handleResult(entity)
            handleSuccess(entity)
        } catch (e: Throwable) {
            handleException(e).also { checkTokenExpired(it) }
        }

        return when (requestResult) {
            is Result.Success -> {
                val selectOrgEntity = requestResult.data.apply {
                    // The flag comes from the caller's argument and overwrites whatever value the
                    // response gave isCa.
                    isCa = isCA
                }
                // Saving happens only on success, so a failed request leaves the stored selection
                // unchanged.
                saveSelectOrg(selectOrgEntity)
                Result.Success(Unit)
            }
            is Result.Error -> Result.Error(requestResult.error)
        }
    }
}
