/*
 * Function object that reads the StorIOSQLite database off a given ActivityContext.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.pushtorefresh.storio3.sqlite.StorIOSQLite

private object PrayNowControllerDb : (ActivityContext) -> StorIOSQLite by { activityContext ->
    activityContext.db
}
