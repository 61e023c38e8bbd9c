/*
 * Each accessor fetches the SharedPreferences through the app-wide context on every call. Writes
 * go through apply, so they reach disk asynchronously while later reads see them at once.
 */
package app.text

import android.content.Context
import android.content.SharedPreferences
import com.uayusg.dnsmrg.AppBootstrap

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
object ExtraStore {

    private const val FILE_NAME = "app_settings"

    private val prefs: SharedPreferences
        get() = AppBootstrap.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * A stored null comes back as default. Reading a key stored under another type throws
     * ClassCastException.
     */
    fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    fun putString(key: String, value: String?) {
        // SharedPreferences treats a null value as removing the key.
        prefs.edit().putString(key, value).apply()
    }

    fun getInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /** Stores a String, Int, Long, Float or Boolean under its own type; anything else as its text. */
    fun put(key: String, value: Any) {
        val editor = prefs.edit()
        // For example, a Double falls to the else branch and is stored as text, so it must be read
        // back with getString.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * Lets callers write ExtraStore[key] = value, which goes through put.
     */
    operator fun set(key: String, value: Any) = put(key, value)
}
