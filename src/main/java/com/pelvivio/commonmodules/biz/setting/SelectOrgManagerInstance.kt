/*
 * Another TypeReference subclass over ISelectOrgManager; ServerConfigFactory reads its superType
 * for lookup.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectOrgManagerInstance : TypeReference<ISelectOrgManager>()
