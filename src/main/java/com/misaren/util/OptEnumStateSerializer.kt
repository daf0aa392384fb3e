/*
 * Stores an optional enum in a Bundle under its constant name and rebuilds it through the supplied
 * fromName lookup.
 */
package com.misaren.util

import android.os.Bundle
import com.pushtorefresh.storio3.Optional

/** Serialize/deserialize an optional enum value. */
class OptEnumStateSerializer<T : Enum<T>>(
  private val fromName: (String) -> T
) : StateSerializer<Optional<T>> {

  override fun serialize(
    bundle: Bundle,
    key: String,
    value: Optional<T>
  ) {
    // An empty Optional writes a null string, which deserialize reads back as an empty Optional.
    bundle.putString(key, value.orNull()?.name)
  }

  override fun deserialize(bundle: Bundle, key: String): Optional<T> {
    return Optional.of(bundle.getString(key)?.let {
      fromName(it)
    })
  }
}
