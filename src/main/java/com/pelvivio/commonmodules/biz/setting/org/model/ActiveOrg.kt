/*
 * Holds the current organization and its system settings, fetching each from the org service and
 * saving every success to shared preferences as JSON. Reads use a chain of in-memory field, then
 * stored JSON, then the selection manager, so a value is available before any network call.
 * updateOrg needs ISelectOrgManager to hold a selected organization; fetchSystemSettings does not.
 */
package com.pelvivio.commonmodules.biz.setting.org.model

import android.content.Context

import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.setting.data.repository.ItemSharedPreferences
import com.pelvivio.link.biz.setting.org.data.entity.SelectOrgEntity
import com.google.gson.JsonSyntaxException

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess
import commonmodules.biz.setting.org.data.entity.SystemSettingsEntity
import commonmodules.biz.setting.org.data.network.IOrgService
import commonmodules.biz.user.model.IActiveUserForOrg

import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class ActiveOrg(
    private val service: IOrgService,
    private val selectOrg: ISelectOrgManager,
    private val preferences: ItemSharedPreferences
) : IActiveUserForOrg {

    companion object {
        const val KEY_CURRENT_ORG = "current_org"
        fun timezoneName(context: Context): String {
            // Resolves whichever IActiveUserForOrg is bound in the context's closest DI container,
            // which need not be this instance.
            val di: DIAware by closestDI(context)
            val org: IActiveUserForOrg by di.instance()
            return org.orgTimeZone
        }


        const val KEY_CURRENT_SYSTEM_SETTING = "current_system_setting"
    }

    var org: SelectOrgEntity? = null

    private var systemSettings: SystemSettingsEntity? = null

    /**
     * Loads the stored organization into memory at construction, so later reads can skip parsing.
     */
    init {
        getOrgEntity()
    }

    override suspend fun updateOrg(): Result<SelectOrgEntity> {
        return try {
            // With no selected organization the !! throws, and the catch turns that into a handled
            // failure result like any network error.
            val result = service.fetchOrg(selectOrg.selectOrg!!.id)
            CommonResultHandler.handler?.handleResult(result)
            result.handleSuccess()
        } catch (t: Throwable) {
            t.handleException().apply { checkTokenExpired() }
        }.apply {
            // Only a success updates the field and preferences; a failure is returned as is and
            // the previous org stays in place.
            when (this) {
                is Result.Success -> {
                    org = data
                    preferences.saveItem(KEY_CURRENT_ORG, data)
                }
                else -> null
            }
        }
    }

    private fun getOrgEntity(): SelectOrgEntity? {
        org?.let { return it }

        val json = preferences.preferences.getString(KEY_CURRENT_ORG, "")
        val result = try {
            preferences.gson.fromJson(json, SelectOrgEntity::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
        // Malformed or absent stored JSON leaves result null and falls through to the selection
        // manager.
        if (result != null) {
            org = result
            return result
        }

        // This fallback copy is not stored in org, so each read rebuilds it until a stored or
        // fetched organization exists.
        selectOrg.selectOrg?.let {
            return SelectOrgEntity(
                id = it.id,
                name = it.name,
                logoUrl = it.logoUrl,
                country = it.country,
                timeZone = it.timeZone,
                customizedName = it.customizedName,
                code = it.code,
                isCa = it.isCa,
            )
        }
        return null
    }


    /**
     * Uses America/Los_Angeles when no lookup step resolves an organization.
     */
    override val orgTimeZone: String get() {
        return getOrgEntity()?.timeZone ?: "America/Los_Angeles"
    }

    override val orgName: String get() {
        return getOrgEntity()?.name ?: ""
    }


    override suspend fun fetchSystemSettings(): Result<SystemSettingsEntity> {
        return try {
            val result = service.fetchSystemSettings()
            CommonResultHandler.handler?.handleResult(result)
            result.handleSuccess()
        } catch (t: Throwable) {
            t.handleException().apply { checkTokenExpired() }
        }.apply {
            when (this) {
                is Result.Success -> {
                    systemSettings = data
                    preferences.saveItem(KEY_CURRENT_SYSTEM_SETTING, data)
                }
                else -> null
            }
        }
    }

    /**
     * Uses the same order as getOrgEntity, memory then stored JSON, and gives 28 whenever a value
     * is missing; for example, a stored entity without furthestDateCanBeReserved returns 28.
     */
    override val reservedFurthestDate: Int get() {
        systemSettings?.let {
            return it.furthestDateCanBeReserved?.toInt() ?: 28
        }

        val json = preferences.preferences.getString(KEY_CURRENT_SYSTEM_SETTING, "")
        val result = try {
            preferences.gson.fromJson(json, SystemSettingsEntity::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
        if (result != null) {
            systemSettings = result
        }
        return systemSettings?.furthestDateCanBeReserved?.toInt() ?: 28
    }
}
