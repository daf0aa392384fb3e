package com.misaren.extensions

import com.uber.autodispose.FlowableSubscribeProxy
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * Subscribes to an Observable and ignores any events sent
 */
fun <T> Observable<T>.subscribeIgnoringErrors(): Disposable {
    // The empty error consumer keeps errors away from the RxJavaPlugins handler. Values and
    // completion are dropped too.
    return subscribe({}, {})
}

/**
 * Subscribes to an Observable and ignores any events sent
 */
fun <T> ObservableSubscribeProxy<T>.subscribeIgnoringErrors(): Disposable {
    return subscribe({}, {})
}

/**
 * Subscribes to a Single and ignores any events sent
 */
fun <T> Single<T>.subscribeIgnoringErrors(): Disposable {
    return subscribe({}, {})
}

/**
 * Subscribes to a Single and ignores any events sent
 */
fun <T> SingleSubscribeProxy<T>.subscribeIgnoringErrors(): Disposable {
    return subscribe({}, {})
}

/**
 * Subscribes to a Single and calls the supplied function when a new value is sent
 */
fun <T> Single<T>.subscribeIgnoringErrors(onNext: (T) -> Unit): Disposable {
    // Only success values reach onNext; an error ends the Single with no callback.
    return subscribe({ onNext(it) }, {})
}

/**
 * Subscribes to a Single and ignores any errors
 */
fun <T> SingleSubscribeProxy<T>.subscribeIgnoringErrors(onNext: (T) -> Unit): Disposable {
    return subscribe({ onNext(it) }, {})
}

/**
 * Subscribes to a Flowable and ignores any events sent
 */
fun <T> FlowableSubscribeProxy<T>.subscribeIgnoringErrors(): Disposable {
    // Items, completion and errors all end here with no callback.
    return subscribe({}, {})
}
