/*
 * One opening-hours row as day and time text, plus its backing entity.
 */
package commonmodules.ui.setting

import com.pelvivio.commonmodules.biz.setting.data.entity.OpeningHoursEntity

interface OpeningHoursEntityDataInterface {

    fun dateString(): String?
    fun timeString(): String?
    fun toParcelable(): OpeningHoursEntity
}
