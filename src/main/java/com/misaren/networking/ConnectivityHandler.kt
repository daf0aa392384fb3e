/*
 * Publishes network availability through a BehaviorRelay that starts as true and is fed by
 * ReactiveNetwork events subscribed on the io scheduler. Repeated equal values are dropped, and
 * changes to connected are held back 200 ms while disconnections pass at once.
 */
package com.misaren.networking

import android.content.Context

import com.misaren.extensions.bindTo
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ConnectivityHandler(context: Context) {

  val isNetworkConnected = BehaviorRelay.createDefault<Boolean>(true)

  init {
    ReactiveNetwork.observeNetworkConnectivity(context)
        .map { it.available() }
        .distinctUntilChanged()
        .delay {
          // Delayed true values come from RxJava's timed delay on the computation scheduler, so
          // relay observers may be called off the io thread.
          val isConnected = it
          Observable.just(isConnected)
              .let {
                if (isConnected) {
                  // Connected states are reported after a short delay
                  it.delay(200, TimeUnit.MILLISECONDS)
                } else {
                  it
                }
              }
        }
        .subscribeOn(Schedulers.io())
        .bindTo(isNetworkConnected)
  }
}
