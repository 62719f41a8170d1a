package com.pelvivio.commonmodules.biz.setting.data.repository

import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * Using Gson and SharedPreferences to help you to store objects to SharedPreferences
 */
class ItemSharedPreferences(
    val preferences: SharedPreferences,
    val gson: Gson
) {
    /**
     * save the item to SharedPreferences
     *
     * @param key should be final or unique for each object should use same or unique key
     * @param item the item need to save
     */
    fun saveItem(key: String, item: Any) {
        // apply() writes to disk asynchronously.
        preferences.edit()
            .putString(key, gson.toJson(item))
            .apply()
    }

    /**
     * To get the item
     *
     * @param key should be final or unique for each object should use same or unique key
     */
    fun <T> getItem(key: String, clazz: Class<T>): T? {
        // A missing key yields "", which Gson parses to null rather than throwing.
        val json = preferences.getString(key, "")
        return try {
            // A Class carries no type arguments, so generic types such as List<X> do not
            // round-trip with their element types.
            gson.fromJson(json, clazz)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    /**
     * To remove the item if you don't need the object anymore
     *
     * @param key should be final or unique for each object should use same or unique key
     */
    fun clear(key: String) {
        preferences.edit()
            .remove(key)
            .apply()
    }
}
