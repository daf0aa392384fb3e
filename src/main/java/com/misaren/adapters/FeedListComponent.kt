/*
 * Wraps a feed with its subscription, its optional prayers and a notification flag for the feed
 * list; every Feed row asks for a full-width divider at its bottom.
 */
package com.misaren.adapters

import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Subscription
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class FeedListComponent(val dividerDescriptor: DividerDescriptor) {
	class Feed(
		val feed: com.misaren.datamodel.Feed,
		private val subscription: Subscription,
		val prayers: List<Prayer>?,
		val hasNotifications: Boolean
	): FeedListComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))
}
