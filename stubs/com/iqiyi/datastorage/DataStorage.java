// Stand-in for the host's key-value store: one named store.
package com.iqiyi.datastorage;

import java.util.Set;

public interface DataStorage {
    String getString(String key, String def);

    int getInt(String key, int def);

    long getLong(String key, long def);

    boolean getBoolean(String key, boolean def);

    Set<String> getStringSet(String key, Set<String> def);

    void put(String key, String value);

    void put(String key, int value);

    void put(String key, long value);

    void put(String key, boolean value);

    void put(String key, Set<String> value);

    boolean contains(String key);

    void removeValue(String key);
}
