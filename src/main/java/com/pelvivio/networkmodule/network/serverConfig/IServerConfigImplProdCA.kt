/*
 * Returns the production base URLs for the CA set: the API and portal hosts differ from
 * IServerConfigImplProd, while the mobile URL matches it.
 */
package com.pelvivio.networkmodule.network.serverConfig

class IServerConfigImplProdCA : IServerConfig {
    override fun mobileServiceBaseUrl(): String {
        return "https://mobile.example/"
    }

    override fun apiBaseUrl(): String {
        return "https://gateway-prod-ca.example"
    }

    override fun auiBaseUrl(): String {
        return "https://ca.portal.example"
    }
}
