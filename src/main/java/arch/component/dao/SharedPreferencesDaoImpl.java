/*
 * Implements the key-value contract on the application's default shared preferences, fetching them
 * on every call instead of caching an instance. Writes use apply(), so they are committed
 * asynchronously and failures are not reported. Missing keys read back as sentinel values, and
 * string-set updates copy the stored set before writing the whole set back.
 */
package arch.component.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.collection.ArraySet;

import java.util.Set;

class SharedPreferencesDaoImpl implements SharedPreferencesDao {

    private Context mContext;

    SharedPreferencesDaoImpl(Context context) {
        mContext = context;
    }

    //
    // Save related
    //

    @Override
    public void save(String key, String value) {
        createSharedPreferences().edit().putString(key, value).apply();
    }

    @Override
    public void save(String key, int value) {
        createSharedPreferences().edit().putInt(key, value).apply();
    }

    @Override
    public void save(String key, long value) {
        createSharedPreferences().edit().putLong(key, value).apply();
    }

    @Override
    public void save(String key, float value) {
        createSharedPreferences().edit().putFloat(key, value).apply();
    }

    @Override
    public void save(String key, boolean value) {
        createSharedPreferences().edit().putBoolean(key, value).apply();
    }

    @Override
    public void addInStringSet(String key, String value) {
        SharedPreferences sp = createSharedPreferences();
        // 复制一份, SharedPreferences返回的Set不能直接修改
        Set<String> stringSet = new ArraySet<>(sp.getStringSet(key, new ArraySet<>()));
        // Adding a value already present leaves the set unchanged, though it is still written
        // back.
        stringSet.add(value);
        sp.edit().putStringSet(key, stringSet).apply();
    }

    //
    // Delete related
    //

    @Override
    public void deleteKey(String key) {
        SharedPreferences sp = createSharedPreferences();
        // Deleting a missing key does nothing and opens no editor.
        if (sp.contains(key)) {
            sp.edit().remove(key).apply();
        }
    }

    @Override
    public void deleteSetString(String key, String value) {
        SharedPreferences sp = createSharedPreferences();
        // The null default tells a missing key apart, and a missing key makes the whole call a
        // no-op.
        Set<String> storedSet = sp.getStringSet(key, null);
        if (storedSet != null) {
            // 复制一份, SharedPreferences返回的Set不能直接修改
            Set<String> stringSet = new ArraySet<>(storedSet);
            stringSet.remove(value);
            // Removing the last value deletes the key, so an emptied set later reads back as null
            // rather than as an empty set.
            if (stringSet.isEmpty()) {
                sp.edit().remove(key).apply();
            } else {
                sp.edit().putStringSet(key, stringSet).apply();
            }
        }
    }

    //
    // Get related
    //

    @Override
    public String getString(String key) {
        return createSharedPreferences().getString(key, null);
    }

    @Override
    public int getInt(String key) {
        // Integer.MIN_VALUE marks a missing key, so a stored MIN_VALUE reads the same as absence.
        return createSharedPreferences().getInt(key, Integer.MIN_VALUE);
    }

    @Override
    public long getLong(String key) {
        return createSharedPreferences().getLong(key, Long.MIN_VALUE);
    }

    @Override
    public float getFloat(String key) {
        // Float.MIN_VALUE is the smallest positive float, so a missing key reads back as a tiny
        // positive number, not a negative one.
        return createSharedPreferences().getFloat(key, Float.MIN_VALUE);
    }

    @Override
    public boolean getBoolean(String key) {
        return createSharedPreferences().getBoolean(key, false);
    }

    @Override
    public boolean findStringInSet(String key, String value) {
        boolean result = false;
        // A missing key yields false instead of a null dereference.
        Set<String> firstSet = createSharedPreferences().getStringSet(key, null);
        if (firstSet != null) {
            result = firstSet.contains(value);
        }
        return result;
    }

    @Override
    public Set<String> getSet(String key) {
        // Null for a missing key; the set comes straight from the preferences, so callers copy it
        // before changing it, as the add and delete methods do.
        return createSharedPreferences().getStringSet(key, null);
    }

    private SharedPreferences createSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }
}
