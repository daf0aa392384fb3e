/*
 * Wraps another Retrofit call adapter and post-processes what it produces. For Observable, Single,
 * Completable and Flowable results, it subscribes the stream on the shared IO scheduler and
 * replaces any error with the result of mapError. Any other adapted value is returned unchanged.
 * mapError turns an HttpException into an ApiException that carries the original exception. It
 * turns an UnknownHostException into an ApiException with null arguments and 0, and rethrows every
 * other error as it is.
 */
package com.misaren.util

import com.misaren.datamodel.ApiErrorSet
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * A [CallAdapter] that wraps another adapter, subscribing its result on [Schedulers.io] and
 * translating API error responses.
 */
internal class RxCallAdapterWrapper(
        private val retrofit: Retrofit,
        private val wrapped: CallAdapter<Any, *>
) : CallAdapter<Any, Any> {

    /**
     * An empty annotation array is passed to the converter lookup, so the converter is chosen by
     * the ApiErrorSet type alone.
     */
    private val annotations: Array<Annotation> = emptyArray()
    private val scheduler = Schedulers.io()

    /**
     * Delegates to the wrapped adapter, so Retrofit converts successful bodies exactly as it would
     * without this wrapper.
     */
    override fun responseType(): Type = wrapped.responseType()

    override fun adapt(call: Call<Any>): Any {
        val adapted = wrapped.adapt(call)
        return when (adapted) {
            // Subscribe on the IO scheduler and translate errors into API exceptions
            is Observable<*>  -> adapted.subscribeOn(scheduler).onErrorResumeNext { throwable: Throwable -> Observable.error(mapError(throwable)) }
            is Single<*>      -> adapted.subscribeOn(scheduler).onErrorResumeNext { throwable: Throwable -> Single.error(mapError(throwable)) }
            is Completable    -> adapted.subscribeOn(scheduler).onErrorResumeNext { throwable: Throwable -> Completable.error(mapError(throwable)) }
            is Flowable<*>    -> adapted.subscribeOn(scheduler).onErrorResumeNext { throwable: Throwable -> Flowable.error(mapError(throwable)) }
            else -> adapted
        }
    }

    private fun mapError(throwable: Throwable) = when (throwable) {
        is HttpException -> {
            // If converter lookup or conversion throws, the error is null, and a malformed error
            // body still yields an ApiException.
            val error = try {
                retrofit.responseBodyConverter<ApiErrorSet>(ApiErrorSet::class.java, annotations)
                        .convert(throwable.response()?.errorBody())
                        ?.singleError()
            } catch (_: Exception) {
                null
            }
            ApiException(error, throwable)
        }
        // Unreachable hosts are reported as an ApiException without a response
        is UnknownHostException -> ApiException(null, null, 0)
        else -> throwable
    }
}
