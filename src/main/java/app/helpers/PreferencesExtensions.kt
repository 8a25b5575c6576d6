/*
 * Preference editing helpers: a boolean that may be absent is stored when known and removed when
 * null, so readers fall back to their defaults.
 */
package app.helpers

import android.content.SharedPreferences

fun SharedPreferences.Editor.putOptionalBoolean(key: String, value: Boolean?): SharedPreferences.Editor =
    if (value == null) remove(key) else putBoolean(key, value)
