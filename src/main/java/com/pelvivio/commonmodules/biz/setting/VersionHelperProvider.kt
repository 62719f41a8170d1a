/*
 * A second TypeReference subclass over VersionHelper, separate from VersionHelperBind.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.utils.VersionHelper

import com.pelvivio.commonmodules.biz.defines.TypeReference

class VersionHelperProvider : TypeReference<VersionHelper>()
