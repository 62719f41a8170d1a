/*
 * Holds an optional latitude and longitude pair, where either value may be null.
 */
package com.pelvivio.commonmodules.biz.setting.data.entity

data class MMOLocationEntity(val latitude: Double?, val longitude: Double?)
