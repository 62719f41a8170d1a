/*
 * Produces the IServerConfig binding by resolving the untagged ISelectOrgManager, passing it to a
 * new ServerConfigManager and returning that manager's finalServerConfig result. A fresh
 * ServerConfigManager is constructed on each factory invocation.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig

import commonmodules.biz.setting.org.model.ServerConfigManager

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.TypeToken
import org.kodein.type.typeToken

internal object ServerConfigFactory : (NoArgBindingDI<Any>) -> IServerConfig {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(binding: NoArgBindingDI<Any>): IServerConfig =
        ServerConfigManager(
            binding.directDI.Instance(
                typeToken(SelectOrgManagerInstance().superType) as TypeToken<ISelectOrgManager>,
                tag = null
            )
        ).finalServerConfig()
}
