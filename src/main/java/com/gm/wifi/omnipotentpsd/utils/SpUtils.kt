/*
 * Keeps the app's settings in the private SharedPreferences file app_settings, reached through the
 * application context on each call. put picks the typed writer from the value's runtime type, and
 * the getters return the given default when a key is absent.
 */
package com.gm.wifi.omnipotentpsd.utils

import android.content.Context
import android.content.SharedPreferences
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
object SpUtils {
    private const val FILE_NAME = "app_settings"

    private val sp: SharedPreferences
        get() = MRAthoughtApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Stores Boolean, Long and String values; null removes the key.
     */
    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        // Only Boolean and Long get typed storage; any other type, such as an Int 5, is stored as
        // the string "5" and can only be read back with getString.
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)

    /**
     * The ?: covers a key stored with a null string, which still returns the default.
     */
    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

    fun clear() {
        sp.edit().clear().apply()
    }
}
