package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.setting.forget.model.ForgetManager

import org.kodein.type.TypeReference

/**
 * This captures the concrete ForgetManager, not the IForgetManager interface.
 */
class ForgetManagerProvider : TypeReference<ForgetManager>()
