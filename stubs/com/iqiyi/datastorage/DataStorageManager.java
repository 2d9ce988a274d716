// Stand-in for the host's key-value store registry: each named store is a SharedPreferences file of the app.
package com.iqiyi.datastorage;

import android.content.SharedPreferences;

import org.velreren.context.QyContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataStorageManager {
    private static final Map<String, DataStorage> STORES = new HashMap<>();

    public static synchronized DataStorage getDataStorage(String name) {
        DataStorage store = STORES.get(name);
        if (store == null) {
            STORES.put(name, store = new PrefsStorage(QyContext.getAppContext().getSharedPreferences(name, 0)));
        }
        return store;
    }

    private static class PrefsStorage implements DataStorage {
        private final SharedPreferences mPrefs;

        PrefsStorage(SharedPreferences prefs) {
            mPrefs = prefs;
        }

        public String getString(String key, String def) {
            return mPrefs.getString(key, def);
        }

        public int getInt(String key, int def) {
            return mPrefs.getInt(key, def);
        }

        public long getLong(String key, long def) {
            return mPrefs.getLong(key, def);
        }

        public boolean getBoolean(String key, boolean def) {
            return mPrefs.getBoolean(key, def);
        }

        public Set<String> getStringSet(String key, Set<String> def) {
            Set<String> set = mPrefs.getStringSet(key, def);
            return set == null ? null : new HashSet<>(set);
        }

        public void put(String key, String value) {
            mPrefs.edit().putString(key, value).apply();
        }

        public void put(String key, int value) {
            mPrefs.edit().putInt(key, value).apply();
        }

        public void put(String key, long value) {
            mPrefs.edit().putLong(key, value).apply();
        }

        public void put(String key, boolean value) {
            mPrefs.edit().putBoolean(key, value).apply();
        }

        public void put(String key, Set<String> value) {
            mPrefs.edit().putStringSet(key, value).apply();
        }

        public boolean contains(String key) {
            return mPrefs.contains(key);
        }

        public void removeValue(String key) {
            mPrefs.edit().remove(key).apply();
        }
    }
}
