/*
 * Kodein binding function for ISelectOrgManagerImpl: with the container as receiver, instance()
 * resolves the preferences argument by that parameter's declared type and throws if no binding
 * matches.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ISelectOrgManagerImpl
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

object SelectOrgManagerFactory : Function1<NoArgBindingDI<*>, ISelectOrgManagerImpl> {
    override fun invoke(di: NoArgBindingDI<*>): ISelectOrgManagerImpl = with(di) {
        // Only preferences is injected; each invoke builds a fresh
        // ISelectOrgManagerImpl.
        ISelectOrgManagerImpl(
                preferences = instance()
        )
    }
}
