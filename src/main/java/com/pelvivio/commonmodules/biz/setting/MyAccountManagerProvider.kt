/*
 * Captures the concrete MyAccountManager class, not its interface, as a TypeReference argument.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.model.MyAccountManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class MyAccountManagerProvider : TypeReference<MyAccountManager>()
