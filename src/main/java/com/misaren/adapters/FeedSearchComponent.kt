/*
 * Models each row of the feed search list as a sealed subclass carrying the data its delegate
 * binds, plus a divider setting fixed per subclass and read by
 * FeedSearchAdapter.dividerDescriptor.
 */
package com.misaren.adapters

import com.misaren.datamodel.FeedCategory
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * Search, FeaturedIcons, Category and Feed pass a bottom DividerType.FULL divider; Header,
 * FeaturedBanners, Spinner, Empty and Share pass null.
 */
sealed class FeedSearchComponent private constructor(
    val dividerDescriptor: DividerDescriptor?
) {

  class Search(val textRelay: BehaviorRelay<String>) : FeedSearchComponent(
      DividerDescriptor(
          DividerPosition.BOTTOM,
          DividerType.FULL
      )
  )

  class Header(val value: CharSequence) : FeedSearchComponent(null)

  class FeaturedBanners(val feeds: List<com.misaren.datamodel.Feed>) : FeedSearchComponent(null)

  class FeaturedIcons(val feeds: List<com.misaren.datamodel.Feed>) : FeedSearchComponent(
      DividerDescriptor(
          DividerPosition.BOTTOM,
          DividerType.FULL
      )
  )

  class Category(val category: FeedCategory) : FeedSearchComponent(
      DividerDescriptor(
          DividerPosition.BOTTOM,
          DividerType.FULL
      )
  )

  class Feed(val feed: com.misaren.datamodel.Feed) : FeedSearchComponent(
      DividerDescriptor(
          DividerPosition.BOTTOM,
          DividerType.FULL
      )
  )

  /**
   * Spinner and Share hold no data, and the adapter treats any two of the same kind as the same
   * unchanged row.
   */
  class Spinner : FeedSearchComponent(null)

  class Empty(val reason: String, val withInvitation: Boolean = false) : FeedSearchComponent(null)

  class Share : FeedSearchComponent(null)
}
