/*
 * Supplies a DI binding that builds a ForgetManager from two dependencies the container resolves
 * by type.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.model.ForgetManager

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal val ForgetManagerFactory: NoArgBindingDI<Any>.() -> ForgetManager = {
    ForgetManager(
        instance(), instance()
    )
}
