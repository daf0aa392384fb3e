/*
 * Selects the account manager from an activity context as a plain one-argument function.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.util.AccountManager

internal object AccountManagerSelector : Function1<ActivityContext, AccountManager> {
  override fun invoke(p1: ActivityContext): AccountManager = p1.accountManager
}
