package com.misaren.extensions

/**
 * Four values, like [Pair] and [Triple]; destructures as (first, second, third, fourth).
 */
public data class Quadruple<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D
)
