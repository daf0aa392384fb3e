/*
 * Stateless function object that picks the accountManager out of an ActivityContext when invoked.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.util.AccountManager

private object AccountManagerSelector : Function1<ActivityContext, AccountManager> {

    override fun invoke(context: ActivityContext) = context.accountManager
}
