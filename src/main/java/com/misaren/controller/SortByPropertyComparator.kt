/*
 * Orders items by the key the selector returns, and null keys sort first.
 */
package com.misaren.controller

class SortByPropertyComparator<T>(private val selector: (T) -> Any?) : Comparator<T> {
  override fun compare(a: T, b: T): Int {
    // A non-null key that is not Comparable throws ClassCastException.
    @Suppress("UNCHECKED_CAST")
    return compareValues(selector(a) as Comparable<Any>?, selector(b) as Comparable<Any>?)
  }
}
