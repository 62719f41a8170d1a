package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.IMyAccountManager

import org.kodein.type.TypeReference

/**
 * The subclass keeps the IMyAccountManager type argument readable through superType at runtime.
 */
class MyAccountManagerBind : TypeReference<IMyAccountManager>()
