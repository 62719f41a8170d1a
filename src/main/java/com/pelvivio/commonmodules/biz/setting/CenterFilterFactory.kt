package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.ICenterFilterImpl
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

object CenterFilterFactory : Function1<NoArgBindingDI<*>, ICenterFilterImpl> {
    override fun invoke(di: NoArgBindingDI<*>): ICenterFilterImpl = with(di) {
        // The selectCenterManager dependency is looked up by the constructor's parameter type.
        ICenterFilterImpl(
                selectCenterManager = instance()
        )
    }
}
