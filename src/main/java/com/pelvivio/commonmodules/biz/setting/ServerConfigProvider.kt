package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.networkmodule.network.serverConfig.IServerConfig

import org.kodein.type.TypeReference

/**
 * This captures IServerConfig, the same type that ServerConfigBind and ServerConfigInstance
 * capture.
 */
class ServerConfigProvider : TypeReference<IServerConfig>()
