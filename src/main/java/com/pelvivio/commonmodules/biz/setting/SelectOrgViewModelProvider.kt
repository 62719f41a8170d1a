/*
 * A second TypeReference subclass over SelectOrgViewModel, separate from SelectOrgViewModelBind.
 */
package com.pelvivio.commonmodules.biz.setting

import commonmodules.ui.setting.SelectOrgViewModel

import com.pelvivio.commonmodules.biz.defines.TypeReference

class SelectOrgViewModelProvider : TypeReference<SelectOrgViewModel>()
