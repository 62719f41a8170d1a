/*
 * Yet another TypeReference subclass over IServerConfig, distinct from the Bind and Instance
 * types.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.networkmodule.network.serverConfig.IServerConfig

import com.pelvivio.commonmodules.biz.defines.TypeReference

class ServerConfigProvider : TypeReference<IServerConfig>()
