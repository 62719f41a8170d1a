package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.ISelectCenterService

import org.kodein.type.TypeReference

/**
 * This captures ISelectCenterService, the same type that SelectCenterServiceBind captures.
 */
class SelectCenterServiceProvider : TypeReference<ISelectCenterService>()
