// Stand-in for Yandex Metrica's internal key-value store interface, which the served versions lack.
package com.yandex.metrica.impl.ob;

public interface Ni {
    Ni a(String key, String value);

    Ni a(String key, long value);

    Ni a(String key, int value);

    Ni a(String key, boolean value);

    boolean a(String key);

    Ni remove(String key);

    void commit();

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);
}
