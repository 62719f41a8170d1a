/*
 * Captures IOrgService, from another package root, as a TypeReference argument.
 */
package com.pelvivio.commonmodules.biz.setting

import commonmodules.biz.setting.org.data.network.IOrgService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class OrgServiceBind : TypeReference<IOrgService>()
