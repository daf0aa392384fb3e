/*
 * Function object that reads the account manager off a given ActivityContext.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.util.AccountManager

private object PrayNowControllerAccountManager : (ActivityContext) -> AccountManager by { activityContext ->
    activityContext.accountManager
}
