/*
 * Function object returning the network service held by a given ActivityContext, by delegation.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.networking.NetworkService

private object PrayNowControllerNetworkService : (ActivityContext) -> NetworkService by { activityContext ->
    activityContext.networkService
}
