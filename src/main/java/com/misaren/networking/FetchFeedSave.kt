/*
 * Stores a fetched feed with blocking writes. It writes the prayers the feed yields from the
 * database first, then the feed, then the subscription if one was given.
 */
package com.misaren.networking

import com.misaren.datamodel.Feed
import com.misaren.datamodel.Subscription
import com.misaren.extensions.putBlocking
import com.misaren.extensions.putListBlocking

internal class FetchFeedSave(private val service: NetworkService,
                             private val feed: Feed,
                             private val subscription: Subscription?) : () -> Unit {
  override fun invoke() {
    service.db.putListBlocking(feed.prayers(service.db))
    service.db.putBlocking(feed)
    subscription?.let { service.db.putBlocking(it) }
  }
}
