/*
 * Captures the ISelectCenterService network interface as the argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.ISelectCenterService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectCenterServiceBind : TypeReference<ISelectCenterService>()
