/*
 * Subclassing keeps the IActiveUserForOrg type argument in the class's generic superclass.
 */
package com.pelvivio.link.ui.schedule

import commonmodules.biz.user.model.IActiveUserForOrg
import com.pelvivio.commonmodules.biz.defines.TypeReference

class LoadSchedulesUserTypeReference : TypeReference<IActiveUserForOrg>()
