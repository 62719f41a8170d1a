/*
 * Builds a new ActiveOrg each time Kodein calls it, resolving service, selectOrg and preferences
 * from the container by each constructor parameter's type.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.org.model.ActiveOrg
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

object ActiveOrgFactory : Function1<NoArgBindingDI<*>, ActiveOrg> {
    override fun invoke(di: NoArgBindingDI<*>): ActiveOrg = with(di) {
        ActiveOrg(
                service = instance(),
                selectOrg = instance(),
                preferences = instance()
        )
    }
}
