/*
 * Saves a feeds-and-subscriptions response by passing each list to the service, feeds first.
 */
package com.misaren.networking

internal class FetchFeedsSave(private val service: NetworkService,
                              private val response: RetrofitService.FeedsSubscriptionsResponse) :
    () -> Unit {

  override fun invoke() {
    service.saveFeeds(response.feeds)
    service.saveSubscriptions(response.subscriptions)
  }

}
