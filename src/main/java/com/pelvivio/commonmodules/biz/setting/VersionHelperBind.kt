/*
 * Captures the VersionHelper class as the argument of a TypeReference subclass.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.utils.VersionHelper

import com.pelvivio.commonmodules.biz.defines.TypeReference

class VersionHelperBind : TypeReference<VersionHelper>()
