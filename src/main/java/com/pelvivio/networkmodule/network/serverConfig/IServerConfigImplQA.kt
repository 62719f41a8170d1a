/*
 * Returns fixed QA base URLs; none of them ends with a slash, and the portal URL is the same as in
 * production.
 */
package com.pelvivio.networkmodule.network.serverConfig

class IServerConfigImplQA : IServerConfig {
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
