/*
 * Adapts an Int shared preference to SharedPrefDelegate, which supplies the key.
 */
package com.misaren.util

import android.content.SharedPreferences

class IntPref(prefKey: String, private val defaultValue: Int) : SharedPrefDelegate<Int>(prefKey) {

    /**
     * If the key is absent, getInt returns defaultValue. If the key holds a non-int value, getInt
     * throws ClassCastException.
     */
    override fun getValue(prefs: SharedPreferences): Int = prefs.getInt(prefKey, defaultValue)

    /**
     * The edited editor is returned without apply or commit, so the caller must persist the
     * change.
     */
    override fun setValue(editor: SharedPreferences.Editor, value: Int): SharedPreferences.Editor = editor.putInt(prefKey, value)
}
