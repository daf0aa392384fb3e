/*
 * Lists the actions a feed search row can report: opening a category, opening a feed, or the
 * invitation to create a feed.
 */
package com.misaren.adapters

import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedCategory

sealed class FeedSearchAction {

  class ViewCategory(val category: FeedCategory) : FeedSearchAction()

  class ViewFeed(val feed: Feed) : FeedSearchAction()

  object InviteToCreateFeed : FeedSearchAction()
}
