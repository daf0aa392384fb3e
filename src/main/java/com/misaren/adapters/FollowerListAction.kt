/*
 * Lists what a follower list row can request: open a follower, open ignored requests, add a
 * request, or remove a subscription.
 */
package com.misaren.adapters

import com.misaren.datamodel.Subscription

sealed class FollowerListAction {

  class ViewFollower(val follower: Subscription) : FollowerListAction()

  object ViewIgnoredRequests : FollowerListAction()

  class AddRequest(val follower: Subscription) : FollowerListAction()

  class RemoveSubscription(val follower: Subscription) : FollowerListAction()
}
