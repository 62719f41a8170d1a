/*
 * Subclassing TypeReference fixes ISelectOrgManager as its type argument in a named class.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectOrgManagerProvider : TypeReference<ISelectOrgManager>()
