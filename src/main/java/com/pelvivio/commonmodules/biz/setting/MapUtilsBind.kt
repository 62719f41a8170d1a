/*
 * Fixes the IMapUtils interface as a TypeReference argument for lookups.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.IMapUtils

import com.pelvivio.commonmodules.biz.defines.TypeReference

class MapUtilsBind : TypeReference<IMapUtils>()
