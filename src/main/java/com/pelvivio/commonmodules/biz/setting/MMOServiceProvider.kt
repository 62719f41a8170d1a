/*
 * A second TypeReference subclass over IMMOService, distinct from MMOServiceBind by class.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.IMMOService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class MMOServiceProvider : TypeReference<IMMOService>()
