package com.pelvivio.commonmodules.biz.setting

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.provider

/**
 * Each provider object is passed as the creation function, so the type bound is whatever that
 * provider returns. Two providers returning the same type would clash, since no override is
 * allowed.
 */
internal object SettingModule : (DI.Builder) -> Unit {
    override fun invoke(builder: DI.Builder) = builder.run {
        // Order here only sets registration order. Dependencies are resolved at lookup, so
        // providers may need types bound further down.
        bindProvider(SettingProvider1())
        bindProvider(SettingProvider2())
        bindProvider(SettingProvider3())
        bindProvider(SettingProvider4())
        bindProvider(SettingProvider5())
        bindProvider(SettingProvider6())
        bindProvider(SettingProvider7())
        bindProvider(SettingProvider8())
        bindProvider(SettingProvider9())
        bindProvider(SettingProvider10())
        bindProvider(SettingProvider11())
        bindProvider(SettingProvider12())
        bindProvider(SettingProvider13())
        bindProvider(SettingProvider14())
        bindProvider(SettingProvider15())
        bindProvider(SettingProvider16())
        bindProvider(SettingProvider17())
        bindProvider(SettingProvider18())
        bindProvider(SettingProvider19())
    }

    // Binds the type created by the given function to a provider that runs it on each lookup.
    private inline fun <reified T : Any> DI.Builder.bindProvider(noinline creator: NoArgBindingDI<Any>.() -> T) {
        bind<T>() with provider(creator)
    }
}
