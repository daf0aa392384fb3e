/*
 * Builds the list of object mapping sets by walking Tables.ALL_TABLES in order and pairing each
 * known table companion with its model class and the matching mapping from ObjectMapping's
 * companion. A new list is produced on each invocation, and ObjectMappingSet.ALL caches it lazily,
 * so any failure here first shows up when ALL is read. One table is skipped. Any table without a
 * branch stops the whole build with an exception.
 */
package com.misaren.db

import com.misaren.datamodel.Alias
import com.misaren.datamodel.Comment
import com.misaren.datamodel.CommentView
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupUser
import com.misaren.datamodel.GroupedNotification
import com.misaren.datamodel.Guided
import com.misaren.datamodel.Notification
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerSharedWith
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.User
import com.misaren.db.ObjectMapping.ObjectMappingSet

/**
 * Implemented as a function object so the build can be invoked like a call, as
 * ObjectMappingSet.ALL does with AllObjectMappingSets().
 */
internal object AllObjectMappingSets : () -> ArrayList<ObjectMappingSet<*>> {
    override fun invoke(): ArrayList<ObjectMappingSet<*>> {
        val sets = ArrayList<ObjectMapping.ObjectMappingSet<*>>()
        // The result keeps the order of ALL_TABLES without the skipped entries; for example
        // PrayerTable, FeedSubscriptionInfoTable, UserTable yields two sets, Prayer then User.
        for (table in Tables.ALL_TABLES) {
            // Each branch must name the same table as its mapping's own table argument. A table
            // added to ALL_TABLES without a branch here makes the else branch throw
            // RuntimeException for every caller.
            val set = when (table) {
                PrayerTable -> ObjectMappingSet(table, Prayer::class.java,
                        ObjectMapping.PRAYER)
                ReminderTable -> ObjectMappingSet(table, Reminder::class.java,
                        ObjectMapping.REMINDER)
                GroupTable -> ObjectMappingSet(table, Group::class.java,
                        ObjectMapping.GROUP)
                UserTable -> ObjectMappingSet(table, User::class.java,
                        ObjectMapping.USER)
                NotificationTable -> ObjectMappingSet(table, Notification::class.java,
                        ObjectMapping.NOTIFICATION)
                PrayerSharedWithTable -> ObjectMappingSet(table, PrayerSharedWith::class.java,
                        ObjectMapping.PRAYER_SHARED_WITH)
                GroupUserTable -> ObjectMappingSet(table, GroupUser::class.java,
                        ObjectMapping.GROUP_USER)
                AliasTable -> ObjectMappingSet(table, Alias::class.java,
                        ObjectMapping.ALIAS)
                OfflineActionTable -> ObjectMappingSet(table, OfflineAction::class.java,
                        ObjectMapping.OFFLINE_ACTION)
                CommentTable -> ObjectMappingSet(table, Comment::class.java,
                        ObjectMapping.COMMENT)
                CommentViewTable -> ObjectMappingSet(table, CommentView::class.java,
                        ObjectMapping.COMMENT_VIEW)
                GroupedPushNotificationTable -> ObjectMappingSet(table , GroupedNotification::class.java ,
                        ObjectMapping.GROUPED_PUSH_NOTIFICATION)
                FeedTable -> ObjectMappingSet(table, Feed::class.java,
                    ObjectMapping.FEED)
                GuidedTable -> ObjectMappingSet(table, Guided::class.java,
                        ObjectMapping.GUIDED)
                SubscriptionTable -> ObjectMappingSet(table, Subscription::class.java,
                        ObjectMapping.SUBSCRIPTION)
                // Only deleted by query; no model is read or written through it.
                FeedSubscriptionInfoTable -> continue
                else -> throw RuntimeException("Unsupported table $table")
            }
            // Only reached for mapped tables, since the skip branch continues the loop before this
            // add.
            sets.add(set)
        }
        return sets
    }
}
