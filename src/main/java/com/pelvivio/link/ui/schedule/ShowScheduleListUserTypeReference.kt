package com.pelvivio.link.ui.schedule

import commonmodules.biz.user.model.IActiveUserForOrg
import org.kodein.type.TypeReference

/**
 * Keeps IActiveUserForOrg as a runtime type for a Kodein binding lookup.
 */
class ShowScheduleListUserTypeReference : TypeReference<IActiveUserForOrg>()
