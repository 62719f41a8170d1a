package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager

import org.kodein.type.TypeReference

/**
 * ServerConfigFactory reads this superType to look up the untagged ISelectOrgManager.
 */
class SelectOrgManagerInstance : TypeReference<ISelectOrgManager>()
