/*
 * An RxJava Function5 that packs five combined values, such as those from combineLatest or zip,
 * into one Quintuple in argument order.
 */
package com.misaren.extensions

import io.reactivex.functions.Function5

/**
 * Five-source counterpart of CombinePair, emitting a Quintuple.
 */
public class CombineQuintuple<T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any> :
    Function5<T1, T2, T3, T4, T5, Quintuple<T1, T2, T3, T4, T5>> {
    override public fun apply(t1: T1, t2: T2, t3: T3, t4: T4, t5: T5) = Quintuple(t1, t2, t3, t4, t5)
}
