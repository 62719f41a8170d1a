/*
 * Builds a SelectCenterManager from two dependencies resolved out of the Kodein container: an
 * ISelectCenterService and an IActiveUserForCenter.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.ISelectCenterService
import com.pelvivio.commonmodules.biz.setting.model.SelectCenterManager
import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal class SelectCenterManagerFactory() : (NoArgBindingDI<*>) -> SelectCenterManager {
    /**
     * Each call makes a new manager with fresh lookups, and Kodein throws if either type has no
     * binding.
     */
    override fun invoke(di: NoArgBindingDI<*>) = SelectCenterManager(
            di.instance<ISelectCenterService>(),
            di.instance<IActiveUserForCenter>()
    )
}
