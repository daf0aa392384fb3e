/*
 * Orders pairs by their Long second value alone, ignoring the first; equal values compare as 0.
 */
package com.misaren.controller

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

internal class SortOrderComparator<T>: Comparator<Pair<T, Long>> {
    override fun compare(entry: Pair<T, Long>, otherEntry: Pair<T, Long>): Int = compareValues(entry.second, otherEntry.second)
}
