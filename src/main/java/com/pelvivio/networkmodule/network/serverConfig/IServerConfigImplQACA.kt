/*
 * Returns the same three strings as IServerConfigImplQA, so choosing either of the two gives the
 * same hosts.
 */
package com.pelvivio.networkmodule.network.serverConfig

class IServerConfigImplQACA : IServerConfig {
    override fun mobileServiceBaseUrl(): String {
        return "https://mobile-qa.example"
    }

    override fun apiBaseUrl(): String {
        return "https://gateway-qa.example"
    }

    override fun auiBaseUrl(): String {
        return "https://portal.example"
    }
}
