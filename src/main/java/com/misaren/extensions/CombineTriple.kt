package com.misaren.extensions

import io.reactivex.functions.Function3

/**
 * Three-source counterpart of CombinePair, emitting a Triple.
 */
public class CombineTriple<T1 : Any, T2 : Any, T3 : Any> : Function3<T1, T2, T3, Triple<T1, T2, T3>> {
    override public fun apply(t1: T1, t2: T2, t3: T3) = Triple(t1, t2, t3)
}
