/*
 * Static shortcuts over MMKV's default instance; MMKV.initialize has to run first, which
 * TPOApplication does in attachBaseContext.
 */
package storage;

import com.tencent.mmkv.MMKV;

/**
 * The app's key-value store, MMKV's default instance.
 */
public class MmkvHelper {

    public static MMKV defaultMMKV() {
        return MMKV.defaultMMKV();
    }

    public static String getString(String key) {
        // Gives null for a key that was never stored, as the OAID test expects.
        return defaultMMKV().decodeString(key);
    }

    public static void putString(String key, String value) {
        defaultMMKV().encode(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return defaultMMKV().decodeBool(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        defaultMMKV().encode(key, value);
    }
}
