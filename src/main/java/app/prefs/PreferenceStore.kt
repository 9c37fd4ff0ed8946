/*
 * Wraps a private SharedPreferences file named APP_SETTINGS. Each save uses its own editor, and
 * the write is applied in the background. Reads fall back to values from PreferenceDefaults when a
 * key has not been stored yet.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

class PreferenceStore(context: Context) {
    private val prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE)
    /**
     * Created and cleared within each save call, so it is null between calls.
     */
    private var editor: SharedPreferences.Editor? = null

    fun saveBoolean(key: String, value: Boolean) {
        if (editor == null) editor = prefs.edit()
        editor!!.putBoolean(key, value)
        // apply writes in the background and reports no success or failure.
        editor?.apply()
        editor = null
    }

    fun saveInt(key: String, value: Int) {
        if (editor == null) editor = prefs.edit()
        editor!!.putInt(key, value)
        editor?.apply()
        editor = null
    }

    fun getBoolean(key: String): Boolean {
        // The computed default matters only when the key is absent; a stored value is returned
        // when one exists.
        val default: Boolean =
            if (!prefs.contains(key)) {
                when (val value = PreferenceDefaults.defaultFor(key)) {
                    is Boolean -> value
                    is String -> value.toBoolean()
                    null -> false
                    else -> {
                        // A default of any other type is logged and replaced by false.
                        Log.d("ContentValues", "Must have a {Boolean} default value! for this key ==> {$key}")
                        false
                    }
                }
            } else {
                false
            }
        return prefs.getBoolean(key, default)
    }

    /**
     * Follows the same fallback pattern for the vibration_strength integer.
     */
    fun getVibrationStrength(): Int {
        val default: Int =
            if (!prefs.contains("vibration_strength")) {
                when (val value = PreferenceDefaults.defaultFor("vibration_strength")) {
                    is Int -> value
                    is String -> {
                        try {
                            // A String default such as "50" gives 50; text like "abc" throws, and
                            // the catch falls back to 0.
                            value.toInt()
                        } catch (e: NumberFormatException) {
                            Log.d(
                                "ContentValues",
                                "Must have a {Integer} default value! for this key => {vibration_strength}",
                                e
                            )
                            0
                        }
                    }
                    else -> {
                        Log.d(
                            "ContentValues",
                            "Must have a {Integer} default value! for this key => {vibration_strength}"
                        )
                        0
                    }
                }
            } else {
                0
            }
        return prefs.getInt("vibration_strength", default)
    }
}
