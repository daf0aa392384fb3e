/*
 * BiFunction that zips two RxJava values into a Kotlin Pair.
 */
package com.misaren.extensions

import io.reactivex.functions.BiFunction

public class CombinePair<T1 : Any, T2 : Any> : BiFunction<T1, T2, Pair<T1, T2>> {
    override public fun apply(t1: T1, t2: T2) = Pair(t1, t2)
}
