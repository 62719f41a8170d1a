/*
 * A second TypeReference subclass over SelectCenterViewModel, separate from
 * SelectCenterViewModelBind.
 */
package com.pelvivio.commonmodules.biz.setting

import commonmodules.ui.setting.SelectCenterViewModel

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectCenterViewModelProvider : TypeReference<SelectCenterViewModel>()
