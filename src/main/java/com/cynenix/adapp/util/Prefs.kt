/*
 * Keeps a single SharedPreferences file behind one object. `init` must run before any other call,
 * or the lateinit field throws UninitializedPropertyAccessException. Every write uses `apply`,
 * which updates memory at once and writes to disk in the background. Readers fall back to the
 * given default when a key is absent.
 */
package com.cynenix.adapp.util

import android.content.Context
import android.content.SharedPreferences

/** The app's settings and saved state, in one SharedPreferences file; set up by AnXinApplication. */
object Prefs {
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences("anxin_prefs", Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    /**
     * The platform getter can return null for a stored null, so this falls back to the default to
     * keep the result non-null.
     */
    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()
    fun getInt(key: String, default: Int = 0): Int = sp.getInt(key, default)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)
    fun remove(key: String) = sp.edit().remove(key).apply()

    /** Removes every key that starts with one of the prefixes. */
    fun removeByPrefix(prefixes: List<String>) {
        val editor = sp.edit()
        // The key set is read once, before any removal. All matching keys go into one editor and
        // are committed by a single `apply`. An empty prefix list removes nothing.
        sp.all.keys.filter { key -> prefixes.any { key.startsWith(it) } }.forEach { editor.remove(it) }
        editor.apply()
    }
}
