/*
 * Declares the three base URLs that each server environment supplies.
 */
package com.pelvivio.networkmodule.network.serverConfig

interface IServerConfig {
    fun apiBaseUrl(): String
    fun auiBaseUrl(): String
    fun mobileServiceBaseUrl(): String
}
