/*
 * A second TypeReference subclass over IOrgService, separate from OrgServiceBind.
 */
package com.pelvivio.commonmodules.biz.setting

import commonmodules.biz.setting.org.data.network.IOrgService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class OrgServiceProvider : TypeReference<IOrgService>()
