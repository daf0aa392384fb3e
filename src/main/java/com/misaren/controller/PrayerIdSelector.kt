/*
 * Reads a prayer's id, which may be null, as a one-argument function.
 */
package com.misaren.controller

import com.misaren.datamodel.Prayer

internal object PrayerIdSelector : Function1<Prayer, Long?> {
  override fun invoke(p1: Prayer): Long? = p1.id
}
