// Stand-in for MMKV, the key-value store: the served MMKV needs a native library that only
// Android devices have, so this one stores the same values in the context's SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    companion object {
        private var instance: MMKV? = null

        fun initialize(context: Context) {
            if (instance == null) {
                instance = MMKV(context.applicationContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
            }
        }

        fun defaultMMKV(): MMKV =
            instance ?: throw IllegalStateException("MMKV.initialize(context) has not been called")
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun allKeys(): Array<String> = prefs.all.keys.toTypedArray()
}
