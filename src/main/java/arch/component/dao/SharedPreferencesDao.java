/*
 * Contract for typed key-value persistence: save, delete and read strings, numbers and booleans
 * per key, plus a per-key string set that can be added to, searched and pruned one value at a
 * time.
 */
package arch.component.dao;

import java.util.Set;

public interface SharedPreferencesDao {

    //
    // Save related
    //

    void save(String key, String value);

    void save(String key, int value);

    void save(String key, long value);

    void save(String key, float value);

    void save(String key, boolean value);

    void addInStringSet(String key, String value);

    //
    // Delete related
    //

    void deleteKey(String key);

    void deleteSetString(String key, String value);

    //
    // Get related
    //

    String getString(String key);

    int getInt(String key);

    long getLong(String key);

    float getFloat(String key);

    boolean getBoolean(String key);

    boolean findStringInSet(String key, String value);

    Set<String> getSet(String key);
}
