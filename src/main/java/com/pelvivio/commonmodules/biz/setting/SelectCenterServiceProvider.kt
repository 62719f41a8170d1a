/*
 * A second TypeReference subclass over ISelectCenterService, distinct from SelectCenterServiceBind
 * by class.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.ISelectCenterService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectCenterServiceProvider : TypeReference<ISelectCenterService>()
