/*
 * Captures SelectCenterViewModel as the type argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import commonmodules.ui.setting.SelectCenterViewModel

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectCenterViewModelBind : TypeReference<SelectCenterViewModel>()
