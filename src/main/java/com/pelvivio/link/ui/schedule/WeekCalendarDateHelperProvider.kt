/*
 * Each call builds a new DateHelper from the org time zone of the lazy user value, forcing it and
 * casting it to IActiveUserForOrg.
 */
package com.pelvivio.link.ui.schedule

import com.pelvivio.commonmodules.biz.utils.DateHelper
import commonmodules.biz.user.model.IActiveUserForOrg
import kotlin.reflect.KProperty

internal class WeekCalendarDateHelperProvider(val org: Lazy<*>, val orgMetadata: KProperty<*>) : () -> DateHelper {
    override fun invoke(): DateHelper = DateHelper((org.value as IActiveUserForOrg).orgTimeZone)
}
