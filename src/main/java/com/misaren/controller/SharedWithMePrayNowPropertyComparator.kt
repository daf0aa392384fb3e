/*
 * Compares items by a selected value; compareValues sorts null first.
 */
package com.misaren.controller

class SharedWithMePrayNowPropertyComparator<T>(
    private val selector: (T) -> Comparable<*>?
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(selector(a), selector(b))
}
