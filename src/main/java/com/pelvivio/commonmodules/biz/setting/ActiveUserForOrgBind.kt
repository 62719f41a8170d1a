/*
 * Captures IActiveUserForOrg, imported from another package, as a TypeReference argument.
 */
package com.pelvivio.commonmodules.biz.setting

import commonmodules.biz.user.model.IActiveUserForOrg

import com.pelvivio.commonmodules.biz.defines.TypeReference

class ActiveUserForOrgBind : TypeReference<IActiveUserForOrg>()
