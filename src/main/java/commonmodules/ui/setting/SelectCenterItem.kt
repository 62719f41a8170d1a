/*
 * Adapts a CenterEntity to CenterEntityDataInterface for a list row, mostly forwarding the
 * entity's fields and carrying a mutable isChecked flag for the row's selection state.
 */
package commonmodules.ui.setting

import com.pelvivio.commonmodules.biz.setting.data.entity.CenterEntity

class SelectCenterItem(private val entity: CenterEntity, var isChecked: Boolean = false) : CenterEntityDataInterface {

    override fun centerId(): Int {
        return entity.id
    }

    override fun centerDisplayName(): String? {
        return entity.name
    }

    /**
     * Collects phone1 then phone2, skipping null or blank ones; e.g. phone1 " " and phone2 "123"
     * gives ["123"], and both absent gives an empty list.
     */
    override fun phoneNumbers(): List<String> {
        val phones: MutableList<String> = ArrayList()
        entity.phone1?.also {
            if (it.isNotBlank()) {
                phones.add(it)
            }
        }
        entity.phone2?.also {
            if (it.isNotBlank()) {
                phones.add(it)
            }
        }
        return phones
    }

    override fun webSiteUrl(): String? {
        return entity.webSite
    }

    /**
     * Narrows the return type to List<OpenHoursItemViewModel>, allowed because List is covariant;
     * null when the entity has no opening hours.
     */
    override fun openingHoursList(): List<OpenHoursItemViewModel>? {
        return entity.openHours?.map { OpenHoursItemViewModel(it) }
    }

    override fun centerImageUrl(): String? {
        return entity.imageUrl
    }

    override fun centerDisplayDescription(): String? {
        return entity.description
    }

    override fun directionInfo(): MapData? {
        return entity.directionInfo()
    }
}
