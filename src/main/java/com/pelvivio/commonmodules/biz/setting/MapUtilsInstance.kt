/*
 * Another TypeReference subclass over IMapUtils, distinct from MapUtilsBind by class.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.IMapUtils

import com.pelvivio.commonmodules.biz.defines.TypeReference

class MapUtilsInstance : TypeReference<IMapUtils>()
