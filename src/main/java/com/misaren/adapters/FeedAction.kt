/*
 * Lists the actions a feed screen can report, with cases that carry the prayer or subscription
 * they act on.
 */
package com.misaren.adapters

import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Subscription

/**
 * Actions with no payload are singleton objects; payload cases are plain classes, so they compare
 * by reference.
 */
sealed class FeedAction {
    object ViewFeedWebsite: FeedAction()
    object ShareFeed: FeedAction()
    class ViewPrayer(val prayer: Prayer): FeedAction()
    class AnswerPrayer(val prayer: Prayer): FeedAction()
    class EditFeed(val subscription: Subscription): FeedAction()
    class UnfollowFeed(val subscription: Subscription): FeedAction()
    class ViewNotificationSettings(val subscription: Subscription): FeedAction()
    object ViewDashboard: FeedAction()
    object ViewFollowers : FeedAction()
}
