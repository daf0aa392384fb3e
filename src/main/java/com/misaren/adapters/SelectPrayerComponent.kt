/*
 * Defines the row models of the prayer-selection list. Each model carries an optional divider
 * descriptor and a clickable flag. Data rows are clickable by default and get a bottom divider
 * only when a divider type is given. Header always has a full top divider and cannot be clicked.
 * Whitespace has no divider and cannot be clicked.
 */
package com.misaren.adapters

import com.misaren.controller.SelectPrayerSelection
import com.misaren.datamodel.DbModel
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class SelectPrayerComponent(val dividerDescriptor: DividerDescriptor?,
                                   val clickable: Boolean = true) {
    class Whitespace : SelectPrayerComponent(null, false)
    class Tag(val tag: String,
              dividerType: DividerType?) : SelectPrayerComponent(descriptor(dividerType))

    /**
     * A null model is the case that the AnyPrayer delegate shows as a random pick. The selection
     * context is kept alongside it.
     */
    class AnyPrayer(val context: SelectPrayerSelection,
                    val model: DbModel?,
                    dividerType: DividerType?) : SelectPrayerComponent(descriptor(dividerType))

    class Header(val value: String) : SelectPrayerComponent(DividerDescriptor(DividerPosition.TOP, DividerType.FULL), false)
    class AllPrayers(val type: PrayerType?,
                     dividerType: DividerType?) : SelectPrayerComponent(descriptor(dividerType))

    class Prayer(val prayer: com.misaren.datamodel.Prayer,
                 dividerType: DividerType?) : SelectPrayerComponent(descriptor(dividerType))

    /**
     * The prayer list is private, so outside this class only the user can be read.
     */
    class UserPrayers(val user: User,
                      private val prayers: List<com.misaren.datamodel.Prayer>,
                      dividerType: DividerType?) : SelectPrayerComponent(descriptor(dividerType))

    class GroupUsers(val group: Group,
                     private val users: List<User>,
                     dividerType: DividerType?) : SelectPrayerComponent(descriptor(dividerType))

    class FeedPrayers(val feed: Feed,
                      private val prayers: List<com.misaren.datamodel.Prayer>,
                      dividerType: DividerType?) : SelectPrayerComponent(descriptor(dividerType))
    companion object {
        /**
         * A null type gives a null descriptor, meaning no divider. For example, a non-null type T
         * gives DividerDescriptor(BOTTOM, T).
         */
        fun descriptor(type: DividerType?) = type?.let { DividerDescriptor(DividerPosition.BOTTOM, type) }
    }
}
