/*
 * Fetches the server's version-upgrade rule, decides from the last stored rule whether to show it,
 * and can present it as an upgrade dialog. checkVersionUpgrade passes the response through the
 * optional shared result handler and converts it, or any thrown error, into a Result. It then sets
 * the process-wide checked flag and filters the rule through processRule, which reads and writes
 * the stored rule in ItemSharedPreferences. A Success rule can then be handed to alertByRule with
 * a Context.
 */
package com.pelvivio.commonmodules.biz.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.pelvivio.commonmodules.R
import com.pelvivio.commonmodules.biz.network.CommonResultHandler
import com.pelvivio.commonmodules.biz.network.IVersionService
import com.pelvivio.commonmodules.biz.network.RuleEntity
import com.pelvivio.commonmodules.biz.setting.data.repository.ItemSharedPreferences
import com.pelvivio.commonmodules.ui.views.ActiveAlertDialog
import com.google.gson.JsonSyntaxException

import commonmodules.biz.network.Result
import commonmodules.biz.network.checkTokenExpired
import commonmodules.biz.network.handleException
import commonmodules.biz.network.handleSuccess

class VersionHelper(
    private val service: IVersionService,
    private val preferences: ItemSharedPreferences
) {
    suspend fun checkVersionUpgrade(): Result<RuleEntity> {
        val response = try {
            val entity = service.checkVersionUpgrade()
            CommonResultHandler.handler?.handleResult(entity)
            handleSuccess(entity)
        } catch (e: Throwable) {
            val error = handleException(e)
            checkTokenExpired(error)
            error
        }
        // This is set before the response is inspected, so the flag is true after failed checks
        // too.
        sIsVersionChecked = true
        return when(response) {
            is Result.Success -> {
                // A missing rule and a rule filtered out by processRule both end as an error.
                val rule = response.data.rule?.let { processRule(it) }
                if (rule != null) {
                    Result.Success(rule)
                } else {
                    Result.Error(Exception("Do not display"))
                }
            }
            is Result.Error -> {
                Result.Error(response.error)
            }
        }
    }

    // A new rule is stored and shown; a known rule is hidden when it should display only once.
    private fun processRule(rule: RuleEntity): RuleEntity? =
        if (!exists(rule)) {
            // Only a rule whose id differs from the stored one is saved. For example, id 5 seen
            // first is saved and returned, and a later id 5 with displayOnce gives null.
            saveRule(rule)
            rule
        } else if (rule.displayOnce) {
            null
        } else {
            rule
        }

    private fun exists(rule: RuleEntity): Boolean = rule.id == getRule()?.id

    private fun saveRule(rule: RuleEntity) {
        preferences.saveItem(KEY_VERSION_RULE, rule)
    }

    private fun getRule(): RuleEntity? {
        val json = preferences.preferences.getString(KEY_VERSION_RULE, "")

        return try {
            // Stored text that fails to parse counts as having no stored rule.
            preferences.gson.fromJson(json, RuleEntity::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    fun alertByRule(context: Context, rule: RuleEntity) {
        // The dialog appears only for a rule that needs an upgrade and has a non-blank title and
        // message.
        if (!rule.title.isNullOrBlank() && !rule.message.isNullOrBlank() && rule.needUpgrade) {
            ActiveAlertDialog.show(
                context,
                rule.title,
                rule.message,
                false,
                context.getString(R.string.ok),
                { redirectToGooglePlay(context) },
                context.getString(R.string.cancel),
                null
            )
        }
    }

    private fun redirectToGooglePlay(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(IVersionService.URL_GOOGLE_PLAY_CUSTOM_APP))
        context.startActivity(intent)
    }

    companion object {
        private const val KEY_VERSION_RULE = "key_version_rule"

        /**
         * This flag is shared by every instance for the life of the process.
         */
        private var sIsVersionChecked = false

        val isVersionUpgradeChecked: Boolean
            get() = sIsVersionChecked
    }
}
