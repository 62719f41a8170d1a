/*
 * Builds a MapUtils whose only dependency, the IMMOService, is resolved from the Kodein container.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.data.network.IMMOService
import com.pelvivio.commonmodules.biz.setting.model.MapUtils
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal class MapUtilsFactory() : (NoArgBindingDI<*>) -> MapUtils {
    /**
     * SettingModule registers this as a provider, so each lookup builds a new MapUtils.
     */
    override fun invoke(di: NoArgBindingDI<*>) = MapUtils(
            di.instance<IMMOService>()
    )
}
