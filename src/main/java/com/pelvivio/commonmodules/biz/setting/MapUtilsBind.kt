package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.IMapUtils

import org.kodein.type.TypeReference

/**
 * The subclass keeps the IMapUtils type argument readable through superType at runtime.
 */
class MapUtilsBind : TypeReference<IMapUtils>()
