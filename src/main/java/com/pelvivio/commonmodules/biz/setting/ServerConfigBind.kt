/*
 * Captures the IServerConfig interface as the argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.networkmodule.network.serverConfig.IServerConfig

import com.pelvivio.commonmodules.biz.defines.TypeReference

class ServerConfigBind : TypeReference<IServerConfig>()
