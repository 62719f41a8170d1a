/*
 * Builds a DateHelper for the active org's time zone each time it is invoked, reading the lazily
 * supplied org only at that point.
 */
package com.pelvivio.link.ui.schedule

import com.pelvivio.commonmodules.biz.utils.DateHelper
import commonmodules.biz.user.model.IActiveUserForOrg
import kotlin.reflect.KProperty

internal class ScheduleDateHelperFactory(
    private val org: Lazy<IActiveUserForOrg>,
    private val orgMetadata: KProperty<*>
) : () -> DateHelper {
    override operator fun invoke(): DateHelper {
        val tz = org.value.orgTimeZone
        return DateHelper(tz)
    }
}
