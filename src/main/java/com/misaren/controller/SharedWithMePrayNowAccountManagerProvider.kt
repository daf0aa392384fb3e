/*
 * Returns the account manager held by an activity context, as a plain function object.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.util.AccountManager

internal object SharedWithMePrayNowAccountManagerProvider : (ActivityContext) -> AccountManager {
    override fun invoke(activityContext: ActivityContext) = activityContext.accountManager
}
