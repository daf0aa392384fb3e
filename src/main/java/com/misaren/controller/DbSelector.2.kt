/*
 * Stateless function object that returns the StorIOSQLite database held by a given
 * ActivityContext.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.pushtorefresh.storio3.sqlite.StorIOSQLite

private object DbSelector : Function1<ActivityContext, StorIOSQLite> {

    override fun invoke(context: ActivityContext) = context.db
}
