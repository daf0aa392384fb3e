/*
 * Gathers every table companion into one fixed, ordered list, so code can iterate over all tables'
 * names, columns and generated CREATE TABLE statements without naming each table.
 */
package com.misaren.db

class Tables {
    companion object {
        val ALL_TABLES: List<TableCompanion> = listOf(
            PrayerTable,
            ReminderTable,
            GroupTable,
            UserTable,
            NotificationTable,
            OfflineActionTable,
            AliasTable,
            GroupUserTable,
            PrayerSharedWithTable,
            CommentTable,
            CommentViewTable,
            GroupedPushNotificationTable,
            FeedTable,
            GuidedTable,
            SubscriptionTable,
            FeedSubscriptionInfoTable
        )
    }
}
