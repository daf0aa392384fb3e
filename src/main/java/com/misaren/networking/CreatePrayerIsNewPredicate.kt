/*
 * Predicate that returns true only for users whose id is null.
 */
package com.misaren.networking

import com.misaren.datamodel.User

internal object CreatePrayerIsNewPredicate : (User) -> Boolean {
  override fun invoke(it: User) = it.id == null
}
