/*
 * Fixes the concrete MapUtils class as this TypeReference subclass's argument.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.MapUtils

import com.pelvivio.commonmodules.biz.defines.TypeReference

class MapUtilsProvider : TypeReference<MapUtils>()
