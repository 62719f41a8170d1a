/*
 * Captures the ISelectOrgManager interface as the argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectOrgManagerBind : TypeReference<ISelectOrgManager>()
