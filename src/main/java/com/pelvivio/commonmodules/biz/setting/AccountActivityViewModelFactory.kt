package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.ui.setting.AccountActivityViewModel
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

object AccountActivityViewModelFactory : Function1<NoArgBindingDI<*>, AccountActivityViewModel> {
    override fun invoke(di: NoArgBindingDI<*>): AccountActivityViewModel = with(di) {
        // manager is resolved by its declared parameter type, so only one matching binding
        // can apply.
        AccountActivityViewModel(
                manager = instance()
        )
    }
}
