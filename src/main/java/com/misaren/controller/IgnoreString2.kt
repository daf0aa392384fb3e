/*
 * Does nothing with the given string, serving as a no-op string callback.
 */
package com.misaren.controller

internal object IgnoreString2 : Function1<String, Unit> {
  override fun invoke(p1: String) = Unit
}
