/*
 * Another TypeReference subclass over ISelectCenterManager, distinct from SelectCenterManagerBind
 * by class.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectCenterManagerInstance : TypeReference<ISelectCenterManager>()
