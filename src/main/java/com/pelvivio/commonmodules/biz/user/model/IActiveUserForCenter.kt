/*
 * Exposes a read-write, nullable current center and a clear() call.
 */
package com.pelvivio.commonmodules.biz.user.model

import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity

interface IActiveUserForCenter {
    var currentCenter: CenterEntity?
    fun clear()
}
