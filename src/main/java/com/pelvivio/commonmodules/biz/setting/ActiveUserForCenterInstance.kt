/*
 * Captures the IActiveUserForCenter interface as a TypeReference argument, for reflected-type
 * lookups.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter

import com.pelvivio.commonmodules.biz.defines.TypeReference

class ActiveUserForCenterInstance : TypeReference<IActiveUserForCenter>()
