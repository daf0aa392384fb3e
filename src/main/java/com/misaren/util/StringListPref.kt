/*
 * Delegate for a List<String> preference under prefKey. It reads and writes through the
 * getStringList and putStringList extensions, and SharedPrefDelegate applies the edit and caches
 * the result.
 */
package com.misaren.util

import android.content.SharedPreferences
import com.misaren.extensions.getStringList
import com.misaren.extensions.putStringList

/**
 * A shared pref delegate for setting a list of string.
 */
class StringListPref(prefKey: String) : SharedPrefDelegate<List<String>>(prefKey) {

    override fun setValue(editor: SharedPreferences.Editor, value: List<String>): SharedPreferences.Editor {
        return editor.putStringList(prefKey, value)
    }

    override fun getValue(prefs: SharedPreferences): List<String> = prefs.getStringList(prefKey)
}
