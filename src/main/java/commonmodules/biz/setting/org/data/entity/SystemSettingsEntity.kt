/*
 * Holds one nullable integer setting that bounds how far ahead reservations may be made.
 */
package commonmodules.biz.setting.org.data.entity

data class SystemSettingsEntity(
    val furthestDateCanBeReserved: Int?,
)
