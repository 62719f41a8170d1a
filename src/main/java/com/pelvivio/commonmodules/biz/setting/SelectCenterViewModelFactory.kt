/*
 * Creates a fresh SelectCenterViewModel on each call, taking selectCenterManager, mapUtils and
 * activeUserForCenter from the Kodein container by parameter type.
 */
package com.pelvivio.commonmodules.biz.setting

import commonmodules.ui.setting.SelectCenterViewModel
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

object SelectCenterViewModelFactory : Function1<NoArgBindingDI<*>, SelectCenterViewModel> {
	override fun invoke(di: NoArgBindingDI<*>): SelectCenterViewModel = with(di) {
		SelectCenterViewModel(
				selectCenterManager = instance(),
				mapUtils = instance(),
				activeUserForCenter = instance()
		)
	}
}
