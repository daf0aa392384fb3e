/*
 * Defines the rows of a notifications list: a header, toggle rows whose checked state lives in a
 * BehaviorRelay, and a footer.
 */
package com.misaren.adapters

import com.jakewharton.rxrelay2.BehaviorRelay

sealed class FeedNotificationsComponent {

  object Header : FeedNotificationsComponent()

  class Switch(
      val title: String,
      val checked: BehaviorRelay<Boolean>
  ) : FeedNotificationsComponent()

  object Footer : FeedNotificationsComponent()
}
