/*
 * TypeReference over ITokenManager; SelectCenterServiceFactory resolves the token manager through
 * its superType.
 */
package com.pelvivio.commonmodules.biz.setting

import com.pelvivio.networkmodule.network.ITokenManager

import com.pelvivio.commonmodules.biz.defines.TypeReference

class TokenManagerInstance : TypeReference<ITokenManager>()
