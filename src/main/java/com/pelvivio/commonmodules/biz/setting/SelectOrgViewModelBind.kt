/*
 * Captures SelectOrgViewModel as the type argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import commonmodules.ui.setting.SelectOrgViewModel

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectOrgViewModelBind : TypeReference<SelectOrgViewModel>()
