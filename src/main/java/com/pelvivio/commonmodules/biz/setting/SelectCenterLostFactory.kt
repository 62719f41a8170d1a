/*
 * Supplies a DI binding that builds a SelectCenterManager from two dependencies resolved by type
 * from the container.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.SelectCenterManager

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal val SelectCenterLostFactory: NoArgBindingDI<Any>.() -> SelectCenterManager = {
    SelectCenterManager(
        instance(), instance()
        )
}
