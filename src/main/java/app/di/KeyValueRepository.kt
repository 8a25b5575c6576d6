/*
 * The app's plain key-value store: a SharedPreferences, so core-ktx edit {} and the usual getters
 * work on it; SharedPreferencesKeyValueRepository hands every call on to one preferences file.
 */
package app.di

import android.content.SharedPreferences

interface KeyValueRepository : SharedPreferences

class SharedPreferencesKeyValueRepository(preferences: SharedPreferences) :
    KeyValueRepository, SharedPreferences by preferences
