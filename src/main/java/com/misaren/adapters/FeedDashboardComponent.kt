/*
 * Models each dashboard row as one subclass of a sealed hierarchy, and the adapter delegates bind
 * each subclass one-to-one. hasFaded is a property reference, so reads and writes go to the
 * Boolean it points at rather than to the component.
 */
package com.misaren.adapters

import com.misaren.datamodel.Feed
import com.misaren.datamodel.PrayerSessions
import com.misaren.datamodel.TopPrayer
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType
import kotlin.reflect.KMutableProperty0

sealed class FeedDashboardComponent(val dividerDescriptor: DividerDescriptor? = null) {
    /**
     * Only Title can carry a divider: hasDivider true gives a full-width bottom divider, and false
     * gives none.
     */
    class Title(val value: String, val hasFaded: KMutableProperty0<Boolean>, val action: FeedDashboardAction, hasDivider: Boolean) : FeedDashboardComponent(dividerDescriptor = if (hasDivider) DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL) else null)
    class Header(val feed: Feed) : FeedDashboardComponent()    
    class Banner : FeedDashboardComponent()
    class TimesPrayedFor(var animated: Boolean, val hasFaded: KMutableProperty0<Boolean>, val sessions: PrayerSessions) : FeedDashboardComponent()
    class TopPrayers(val hasFaded: KMutableProperty0<Boolean>, val topPrayers: List<TopPrayer>) : FeedDashboardComponent()
    class NotEnoughData(val hasFaded: KMutableProperty0<Boolean>) : FeedDashboardComponent()    
}
