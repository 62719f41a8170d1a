/*
 * Captures ActiveOrg as the type argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg

import com.pelvivio.commonmodules.biz.defines.TypeReference

class ActiveOrgProvider : TypeReference<ActiveOrg>()
