/*
 * Selects the StorIO SQLite database from an activity context as a one-argument function.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.pushtorefresh.storio3.sqlite.StorIOSQLite

internal object DbSelector : Function1<ActivityContext, StorIOSQLite> {
  override fun invoke(p1: ActivityContext): StorIOSQLite = p1.db
}
