package com.pelvivio.link.ui.schedule

import commonmodules.biz.user.model.IActiveUserForOrg
import org.kodein.type.TypeReference

/**
 * Anonymous subclass captures IActiveUserForOrg as a runtime type token for Kodein.
 */
class LoadSchedulesUserTypeReference : TypeReference<IActiveUserForOrg>()
