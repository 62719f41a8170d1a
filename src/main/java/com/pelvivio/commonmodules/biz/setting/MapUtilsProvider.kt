package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.MapUtils

import org.kodein.type.TypeReference

/**
 * This captures the concrete MapUtils, not the IMapUtils interface.
 */
class MapUtilsProvider : TypeReference<MapUtils>()
