/*
 * Captures the IVersionService network interface as a TypeReference subclass's argument.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.network.IVersionService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class VersionServiceBind : TypeReference<IVersionService>()
