/*
 * Selects the analytics manager from an activity context as a plain one-argument function.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.util.AnalyticsManager

internal object AnalyticsManagerSelector : Function1<ActivityContext, AnalyticsManager> {
  override fun invoke(p1: ActivityContext): AnalyticsManager = p1.analyticsManager
}
