package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager

import org.kodein.type.TypeReference

/**
 * The subclass keeps the ISelectOrgManager type argument readable through superType at runtime.
 */
class SelectOrgManagerBind : TypeReference<ISelectOrgManager>()
