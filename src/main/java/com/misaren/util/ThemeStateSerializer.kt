/*
 * Writes a Theme into a Bundle as two entries, the style's enum name and the forEditing flag, each
 * under the given key plus a suffix, and rebuilds the Theme from them.
 */
package com.misaren.util

import android.os.Bundle

/** [StateSerializer] for [Theme]. */
class ThemeStateSerializer : StateSerializer<Theme> {
    override fun serialize(
        bundle: Bundle,
        key: String,
        value: Theme
    ) {
        bundle.putString("$key.style", value.style.name)
        bundle.putBoolean("$key.forEditing", value.forEditing)
    }

    override fun deserialize(
        bundle: Bundle,
        key: String
    ): Theme {
        // Reading needs entries written by serialize under the same key; the result of forStyle is
        // asserted non-null.
        return Theme.forStyle(
            Style.valueOf(bundle.getString("$key.style", "")),
            bundle.getBoolean("$key.forEditing")
        )!!
    }
}
