/*
 * Declares an empty marker type with no members to implement.
 */
package com.quarolor.schedule.biz.data.entity.flexreg

interface IRequestBody {
}
