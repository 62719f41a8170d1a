package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.model.IForgetManager
import com.pelvivio.commonmodules.biz.setting.model.ICenterFilter
import com.pelvivio.commonmodules.biz.setting.model.IMapUtils
import com.pelvivio.commonmodules.biz.setting.model.IMyAccountManager
import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterLost
import com.pelvivio.commonmodules.biz.setting.model.ISelectCenterManager
import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManager
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import commonmodules.biz.user.model.IActiveUserForOrg

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.provider

/**
 * Each provider object is passed as the creation function, so the type bound is whatever that
 * provider returns, or the interface named in angle brackets. Two bindings of the same type would
 * clash, since no override is allowed.
 */
internal object SettingModule : (DI.Builder) -> Unit {
    override fun invoke(builder: DI.Builder) = builder.run {
        // Order here only sets registration order. Dependencies are resolved at lookup, so
        // providers may need types bound further down.
        bindProvider<IServerConfig>(ServerConfigFactory)
        bindProvider(ForgetServiceFactory)
        bindProvider(MyAccountServiceFactory)
        bindProvider(MMOServiceFactory)
        bindProvider(VersionServiceFactory)
        bindProvider(VersionHelperFactory)
        bindProvider<ISelectCenterLost>(SelectCenterLostFactory)
        bindProvider<ISelectCenterManager>(SelectCenterManagerFactory())
        bindProvider<IMapUtils>(MapUtilsFactory())
        bindProvider(SelectCenterServiceFactory)
        bindProvider(SelectCenterViewModelFactory)
        bindProvider(SelectOrgViewModelFactory)
        bindProvider(AccountActivityViewModelFactory)
        bindProvider<ICenterFilter>(CenterFilterFactory)
        bindProvider(OrgServiceFactory)
        bindProvider<IActiveUserForOrg>(ActiveOrgFactory)
        bindProvider<ISelectOrgManager>(SelectOrgManagerFactory)
        bindProvider<IMyAccountManager>(MyAccountManagerFactory)
        bindProvider<IForgetManager>(ForgetManagerFactory)
    }

    // Binds the type created by the given function to a provider that runs it on each lookup.
    private inline fun <reified T : Any> DI.Builder.bindProvider(noinline creator: NoArgBindingDI<Any>.() -> T) {
        bind<T>() with provider(creator)
    }
}
