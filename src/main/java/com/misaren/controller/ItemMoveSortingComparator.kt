/*
 * Orders prayers by their value in the sorting map, using negated creation time for prayers
 * without an entry.
 */
package com.misaren.controller

import com.misaren.datamodel.Prayer

import java.util.Comparator

private class ItemMoveSortingComparator<T>(private val sorting: Map<Long?, Long?>) : Comparator<Prayer> {

    override fun compare(o1: Prayer, o2: Prayer): Int {
        // For example, unmapped prayers created at 2000 and 1000 sort as -2000 and -1000, so the
        // newer comes first.
        val firstItemSort = sorting[o1.id] ?: -o1.createdAt.time
        val secondItemSort = sorting[o2.id] ?: -o2.createdAt.time
        return firstItemSort.compareTo(secondItemSort)
    }
}
