package com.pelvivio.commonmodules.biz.setting

import commonmodules.ui.setting.SelectOrgViewModel
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

/**
 * Each call builds a new SelectOrgViewModel; an ISelectOrgManager must be bound in the container.
 */
object SelectOrgViewModelFactory : Function1<NoArgBindingDI<*>, SelectOrgViewModel> {
    override fun invoke(di: NoArgBindingDI<*>): SelectOrgViewModel = with(di) {
        SelectOrgViewModel(
                manager = instance()
        )
    }
}
