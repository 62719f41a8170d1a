/*
 * Captures the IMMOService network interface as the argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.IMMOService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class MMOServiceBind : TypeReference<IMMOService>()
