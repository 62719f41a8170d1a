/*
 * Exposes a Kodein module named settingModule whose bindings are filled in by SettingModule.
 */
package com.pelvivio.commonmodules.biz.setting

import org.kodein.di.DI

object DIComponents {

    val settingModule =
        DI.Module("settingModule", init = SettingModule)
}
