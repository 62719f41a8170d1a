package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.network.IVersionService

import org.kodein.type.TypeReference

/**
 * The subclass keeps the IVersionService type argument readable through superType at runtime.
 */
class VersionServiceBind : TypeReference<IVersionService>()
