/*
 * Contract for deciding whether the center selection should be shown.
 */
package com.pelvivio.commonmodules.biz.setting.model

interface ISelectCenterLost {

    suspend fun isNeedShowSelectCenter(): Boolean
}
