/*
 * Reports whether the running build is a debug build, from the generated BuildConfig.
 */
package com.pelvivio.networkmodule.network.serverConfig

import com.pelvivio.link.BuildConfig

object AppEnv {
    fun isDebug(): Boolean = BuildConfig.DEBUG
}
