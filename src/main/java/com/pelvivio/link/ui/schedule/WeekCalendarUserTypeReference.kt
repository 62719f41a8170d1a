package com.pelvivio.link.ui.schedule

import commonmodules.biz.user.model.IActiveUserForOrg
import org.kodein.type.TypeReference

/**
 * Type token so Kodein can resolve IActiveUserForOrg despite generic erasure.
 */
class WeekCalendarUserTypeReference : TypeReference<IActiveUserForOrg>()
