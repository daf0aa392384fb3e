package com.misaren.extensions

import com.uber.autodispose.FlowableSubscribeProxy
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Subscribes to an Observable and calls the supplied Consumer when new values are sent
 */
fun <T> Observable<T>.bindTo(consumer: Consumer<in T>): Disposable {
    // Only onNext is handled here; an error from the source goes to the global RxJavaPlugins error
    // handler.
    return subscribe { consumer.accept(it) }
}

/**
 * Subscribes to an Observable and calls the supplied Consumer when new values are sent
 */
fun <T> ObservableSubscribeProxy<T>.bindTo(consumer: Consumer<in T>): Disposable {
    // The AutoDispose proxy ends the subscription with its scope. The returned Disposable can end
    // it earlier.
    return subscribe { consumer.accept(it) }
}

/**
 * Subscribes to a Flowable and calls the supplied Consumer when new values are sent
 */
fun <T> FlowableSubscribeProxy<T>.bindTo(consumer: Consumer<in T>): Disposable {
    // Same as above for a Flowable behind an AutoDispose proxy.
    return subscribe { consumer.accept(it) }
}
