package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.networkmodule.network.serverConfig.IServerConfig

import org.kodein.type.TypeReference

/**
 * SelectCenterServiceFactory reads this superType to look up the untagged IServerConfig.
 */
class ServerConfigInstance : TypeReference<IServerConfig>()
