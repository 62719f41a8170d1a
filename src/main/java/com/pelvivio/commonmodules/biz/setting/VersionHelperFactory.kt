/*
 * Public DI binding that builds a VersionHelper from two container-resolved dependencies, inferred
 * from its constructor types.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.utils.VersionHelper

import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

val VersionHelperFactory: NoArgBindingDI<Any>.() -> VersionHelper = {
    VersionHelper(
        instance(), instance())
}
