/*
 * Function object returning the analytics manager held by a given ActivityContext, by delegation.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.util.AnalyticsManager

private object PrayNowControllerAnalyticsManager : (ActivityContext) -> AnalyticsManager by { activityContext ->
    activityContext.analyticsManager
}
