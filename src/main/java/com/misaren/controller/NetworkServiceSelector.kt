/*
 * Selects the network service from an activity context as a plain one-argument function.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.networking.NetworkService

internal object NetworkServiceSelector : Function1<ActivityContext, NetworkService> {
  override fun invoke(p1: ActivityContext): NetworkService = p1.networkService
}
