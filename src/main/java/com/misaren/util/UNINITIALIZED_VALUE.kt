package com.misaren.util

/**
 * Internal, so LazyObservable uses this object rather than the standard library's.
 */
internal object UNINITIALIZED_VALUE
