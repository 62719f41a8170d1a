/*
 * Read-only accessors for a center's display fields, including its opening hours and map direction
 * data.
 */
package commonmodules.ui.setting

interface CenterEntityDataInterface {

    fun centerId(): Int
    fun centerDisplayName(): String?
    fun phoneNumbers(): List<String>
    fun webSiteUrl(): String?
    fun openingHoursList(): List<OpeningHoursEntityDataInterface>?
    fun centerImageUrl(): String?
    fun centerDisplayDescription(): String?
    fun directionInfo(): MapData?
}
