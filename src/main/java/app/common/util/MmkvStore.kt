/*
 * A thin wrapper over MMKV. init must run before the first get or put, because getMmkv creates
 * MMKV.defaultMMKV() once and keeps it in kv.
 */
package app.common.util

import android.content.Context
import com.tencent.mmkv.MMKV

object MmkvStore {
    var kv: MMKV? = null
    fun init(context: Context) {
        MMKV.initialize(context)
    }

    fun getMmkv(): MMKV? {
        if (kv == null) {
            kv = MMKV.defaultMMKV()
        }
        return kv
    }

    /**
     * Each getter returns null when no MMKV instance is held, so callers must handle null as well
     * as the default.
     */
    fun getBoolean(key: String, def: Boolean): Boolean? {
        return getMmkv()?.getBoolean(key, def)
    }

    fun getAllKeys(): Array<String>? {
        return getMmkv()?.allKeys()
    }


    fun putBoolean(key: String, value: Boolean) {
        getMmkv()?.putBoolean(key, value)
    }

    /**
     * With the default def, a missing key reads as "".
     */
    fun getString(key: String, def: String = ""): String? {
        return getMmkv()?.getString(key, def)
    }

    fun putString(key: String, value: String) {
        getMmkv()?.putString(key, value)
    }

    fun getInt(key: String, def: Int = 0): Int? {
        return getMmkv()?.getInt(key, def)
    }

    fun putInt(key: String, value: Int) {
        getMmkv()?.putInt(key, value)
    }
}
