package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.IMMOService

import org.kodein.type.TypeReference

/**
 * The subclass keeps the IMMOService type argument readable through superType at runtime.
 */
class MMOServiceBind : TypeReference<IMMOService>()
