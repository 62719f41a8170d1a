package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.utils.VersionHelper

import org.kodein.type.TypeReference

/**
 * This captures VersionHelper, the same type that VersionHelperBind captures.
 */
class VersionHelperProvider : TypeReference<VersionHelper>()
