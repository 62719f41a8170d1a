/*
 * Captures ISelectOrgManagerImpl, not ISelectOrgManager itself, as this TypeReference subclass's
 * argument.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManagerImpl

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectOrgManagerImplProvider : TypeReference<ISelectOrgManagerImpl>()
