/*
 * Returns the StorIO database held by an activity context, as a plain function object.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.pushtorefresh.storio3.sqlite.StorIOSQLite

internal object SharedWithMePrayNowDbProvider : (ActivityContext) -> StorIOSQLite {
    override fun invoke(activityContext: ActivityContext) = activityContext.db
}
