/*
 * Function4 that packs four RxJava values into one Quadruple, keeping argument order.
 */
package com.misaren.extensions

import io.reactivex.functions.Function4

public class CombineQuadruple<T1 : Any, T2 : Any, T3 : Any, T4 : Any> : Function4<T1, T2, T3, T4, Quadruple<T1, T2, T3, T4>> {
    override public fun apply(t1: T1, t2: T2, t3: T3, t4: T4) = Quadruple(t1, t2, t3, t4)
}
