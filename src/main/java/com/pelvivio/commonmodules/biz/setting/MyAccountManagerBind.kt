/*
 * Captures the IMyAccountManager interface as the argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.IMyAccountManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class MyAccountManagerBind : TypeReference<IMyAccountManager>()
