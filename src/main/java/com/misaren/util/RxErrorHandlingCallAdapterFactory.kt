package com.misaren.util

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Adapts service methods to RxJava 2 types like [RxJava2CallAdapterFactory], and wraps each adapter
 * in an [RxCallAdapterWrapper]: calls run on the IO scheduler, HTTP errors arrive as an
 * [ApiException] carrying the status code and the server's message, and an unknown host arrives
 * as an [ApiException] with status code 0.
 */
class RxErrorHandlingCallAdapterFactory : CallAdapter.Factory() {

    // Synchronous: the wrapper adds the scheduler.
    private val rxFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Return types that are not Rx types are left to the other factories.
        @Suppress("UNCHECKED_CAST")
        val wrapped = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, *>?
                ?: return null
        return RxCallAdapterWrapper(retrofit, wrapped)
    }
}
