package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.IMapUtils

import org.kodein.type.TypeReference

/**
 * The subclass keeps IMapUtils readable through superType for an instance lookup.
 */
class MapUtilsInstance : TypeReference<IMapUtils>()
