/*
 * Stateless function object that returns the connectivityHandler held by whichever ActivityContext
 * it is invoked with.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.networking.ConnectivityHandler

private object ConnectivityHandlerSelector : Function1<ActivityContext, ConnectivityHandler> {

    override fun invoke(context: ActivityContext) = context.connectivityHandler
}
