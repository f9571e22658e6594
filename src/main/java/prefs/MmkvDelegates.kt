/*
 * Builds property delegates that read or write one MMKV key on every access and cache nothing, so
 * a value written elsewhere under the same key is seen at once.
 */
package prefs

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Properties kept in MMKV under a fixed key.
 */
object MmkvDelegates {

    fun mmkvBoolean(mmkv: MMKV, key: String, defaultValue: Boolean = false) = object : ReadWriteProperty<Any?, Boolean> {
        // The default comes back when the key is absent; reading never writes it.
        override fun getValue(thisRef: Any?, property: KProperty<*>) = mmkv.decodeBool(key, defaultValue)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            mmkv.encode(key, value)
        }
    }

    fun mmkvInt(mmkv: MMKV, key: String, defaultValue: Int = 0) = object : ReadWriteProperty<Any?, Int> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = mmkv.decodeInt(key, defaultValue)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
            mmkv.encode(key, value)
        }
    }
}
