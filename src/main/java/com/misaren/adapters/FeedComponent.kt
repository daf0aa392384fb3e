/*
 * Models the rows of a feed list. Header and Prayer rows carry a full-width bottom divider, and
 * Banner and NoPrayers rows carry none.
 */
package com.misaren.adapters

import com.misaren.datamodel.Feed
import com.misaren.datamodel.Subscription
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class FeedComponent(val dividerDescriptor: DividerDescriptor?) {

    class Banner : FeedComponent(null)

    class Header(val feed: Feed,
                 val subscription: Subscription?) : FeedComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    /**
     * The fully qualified datamodel type is needed because this nested class is also named Prayer
     * and would otherwise shadow it.
     */
    class Prayer(val prayer: com.misaren.datamodel.Prayer,
                 val hasNotification: Boolean,
                 val canEditPrayer: Boolean) : FeedComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    class NoPrayers(val message: String) : FeedComponent(null)

}
