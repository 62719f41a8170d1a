/*
 * TypeReference over IServerConfig whose superType SelectCenterServiceFactory uses to resolve the
 * config.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.networkmodule.network.serverConfig.IServerConfig

import com.pelvivio.commonmodules.biz.defines.TypeReference

class ServerConfigInstance : TypeReference<IServerConfig>()
