/*
 * Returns the network service held by an activity context, as a plain function object.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.networking.NetworkService

internal object SharedWithMePrayNowNetworkServiceProvider : (ActivityContext) -> NetworkService {
    override fun invoke(activityContext: ActivityContext) = activityContext.networkService
}
