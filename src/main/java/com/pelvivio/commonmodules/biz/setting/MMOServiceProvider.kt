package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.IMMOService

import org.kodein.type.TypeReference

/**
 * This captures IMMOService, the same type that MMOServiceBind captures.
 */
class MMOServiceProvider : TypeReference<IMMOService>()
