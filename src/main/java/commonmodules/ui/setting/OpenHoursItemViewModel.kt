/*
 * Wraps an OpeningHoursEntity, exposing its dayOfWeek and openTimes as display strings and
 * returning the same wrapped entity from toParcelable.
 */
package commonmodules.ui.setting

import com.pelvivio.commonmodules.biz.setting.data.entity.OpeningHoursEntity

class OpenHoursItemViewModel(private val entity: OpeningHoursEntity) : OpeningHoursEntityDataInterface {

    override fun toParcelable(): OpeningHoursEntity {
        return entity
    }

    override fun dateString(): String? {
        return entity.dayOfWeek
    }

    override fun timeString(): String? {
        return entity.openTimes
    }
}
