package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.commonmodules.biz.user.model.IActiveUserForCenter

import org.kodein.type.TypeReference

/**
 * The subclass keeps IActiveUserForCenter readable through superType for an instance lookup.
 */
class ActiveUserForCenterInstance : TypeReference<IActiveUserForCenter>()
