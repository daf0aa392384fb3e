/*
 * Returns the analytics manager held by an activity context, as a plain function object.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.util.AnalyticsManager

internal object SharedWithMePrayNowAnalyticsManagerProvider : (ActivityContext) -> AnalyticsManager {
    override fun invoke(activityContext: ActivityContext) = activityContext.analyticsManager
}
