/*
 * Lists the user actions that the guided list reports through its action listener. ViewPrayer also
 * carries the row position, and ShareFeed is one shared instance with no data.
 */
package com.misaren.adapters

import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Subscription

sealed class GuidedAction {
    class ViewPrayer(val prayer: Prayer, val position: Int) : GuidedAction()
    class AnswerPrayer(val prayer: Prayer) : GuidedAction()

    class UnfollowFeed protected constructor() : GuidedAction() {
        var subscription: Subscription? = null
            private set
    }

    class ViewNotificationSettings protected constructor() : GuidedAction() {
        var subscription: Subscription? = null
            private set
    }

    object ShareFeed : GuidedAction()
}
