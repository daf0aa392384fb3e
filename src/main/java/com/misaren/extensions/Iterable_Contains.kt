/*
 * Overloads of contains that test elements with a caller-supplied predicate, stopping at the first
 * match; an empty iterable gives false.
 */
package com.misaren.extensions

inline fun <T, K> Iterable<T>.contains(element: K, equalityCheck: (T, K) -> Boolean): Boolean {
    return any { equalityCheck(it, element) }
}

inline fun <T> Iterable<T>.contains(equalityCheck: (T) -> Boolean): Boolean {
    return any { equalityCheck(it) }
}
