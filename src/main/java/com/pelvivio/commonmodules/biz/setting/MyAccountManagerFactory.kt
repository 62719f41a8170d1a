package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.MyAccountManager
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

object MyAccountManagerFactory : Function1<NoArgBindingDI<*>, MyAccountManager> {
    override fun invoke(di: NoArgBindingDI<*>): MyAccountManager = with(di) {
        // service is resolved from the container; invoking fails if no binding matches its
        // type.
        MyAccountManager(
                service = instance()
        )
    }
}
