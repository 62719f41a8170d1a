/*
 * Returns fixed production base URLs for the mobile service, the API gateway and the portal.
 */
package com.pelvivio.networkmodule.network.serverConfig

class IServerConfigImplProd : IServerConfig {
    /**
     * This URL ends with a slash, while the other two URLs here do not.
     */
    override fun mobileServiceBaseUrl(): String {
        return "https://mobile.example/"
    }

    override fun apiBaseUrl(): String {
        return "https://gateway-prod.example"
    }

    override fun auiBaseUrl(): String {
        return "https://portal.example"
    }
}
