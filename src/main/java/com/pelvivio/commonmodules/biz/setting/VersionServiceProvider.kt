/*
 * A second TypeReference subclass over IVersionService, distinct from VersionServiceBind by class.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.network.IVersionService

import com.pelvivio.commonmodules.biz.defines.TypeReference

class VersionServiceProvider : TypeReference<IVersionService>()
