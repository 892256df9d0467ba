/*
 * Can be passed wherever a SharedPreferences is required, but no method returns normally, so any
 * code path that touches it fails immediately instead of silently reading defaults.
 */
package com.fenravo.android

import android.content.SharedPreferences

/**
 * [SharedPreferences] stub whose every method throws [NotImplementedError].
 */
object DummySharedPreferences : SharedPreferences {

    override fun getAll(): MutableMap<String, *> {
        throw NotImplementedError()
    }

    override fun contains(key: String?): Boolean {
        throw NotImplementedError()
    }

    /**
     * No Editor is ever returned, so writes fail before any put call.
     */
    override fun edit(): SharedPreferences.Editor {
        throw NotImplementedError()
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        throw NotImplementedError()
    }

    /**
     * The default value is ignored, so callers cannot rely on getInt or the other getters to fall
     * back to it.
     */
    override fun getInt(key: String?, defValue: Int): Int {
        throw NotImplementedError()
    }

    override fun getLong(key: String?, defValue: Long): Long {
        throw NotImplementedError()
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        throw NotImplementedError()
    }

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String> {
        throw NotImplementedError()
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        throw NotImplementedError()
    }

    /**
     * Registering and unregistering listeners throw as well, so setup and teardown code fails too.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        throw NotImplementedError()
    }

    override fun getString(key: String?, defValue: String?): String? {
        throw NotImplementedError()
    }
}
