package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.network.IVersionService

import org.kodein.type.TypeReference

/**
 * This captures IVersionService, the same type that VersionServiceBind captures.
 */
class VersionServiceProvider : TypeReference<IVersionService>()
