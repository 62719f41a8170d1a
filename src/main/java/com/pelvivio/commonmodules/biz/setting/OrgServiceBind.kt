package com.pelvivio.commonmodules.biz.setting

import commonmodules.biz.setting.org.data.network.IOrgService

import org.kodein.type.TypeReference

/**
 * The subclass keeps the IOrgService type argument readable through superType at runtime.
 */
class OrgServiceBind : TypeReference<IOrgService>()
