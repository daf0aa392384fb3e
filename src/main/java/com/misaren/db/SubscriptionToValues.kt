/*
 * Copies a Subscription into ContentValues under the columns SubscriptionFromCursor reads. Status
 * is stored by dbValue, and the three timestamps are stored as their millisecond times. The
 * notification flags are written as a group, with eventNewPrayer as the test.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.Subscription
import com.misaren.extensions.put

object SubscriptionToValues : (ContentValues, SubscriptionTable.Companion, Subscription, Cursor?) -> Unit {
    /**
     * The cursor argument is unused and _id is never put, so only data columns are set.
     */
    override fun invoke(values: ContentValues, table: SubscriptionTable.Companion, model: Subscription, cursor: Cursor?) {
        values.put(table.USER_ID, model.userId)
        values.put(table.FEED_ID, model.feedId)
        values.put(table.FEED_TITLE, model.feedTitle)
        values.put(table.USER_FULL_NAME, model.userFullName)
        values.put(table.USER_EMAIL, model.userEmail)
        values.put(table.STATUS, model.status.dbValue)
        values.put(table.INVITED_BY_FULL_NAME, model.invitedByFullName)
        values.put(table.IS_ADMIN, model.isAdmin)
        values.put(table.HAS_FULL_PERMISSIONS, model.hasFullPermissions)
        values.put(table.CAN_MANAGE_PRAYERS, model.canManagePrayers)
        values.put(table.CAN_MANAGE_FOLLOWERS, model.canManageFollowers)
        // A null subscribedAt passes a null time rather than skipping the column.
        values.put(table.SUBSCRIBED_AT, model.subscribedAt?.time)
        values.put(table.CREATED_AT, model.createdAt.time)
        values.put(table.UPDATED_AT, model.updatedAt.time)
        // Notification settings are only written when the model carries them
        if (model.eventNewPrayer != null) {
            // Only eventNewPrayer is tested, so when it is set the other seven flags are put as
            // they stand even if some are null. When it is null none of the eight keys is added,
            // so an update built from these values leaves those columns unchanged.
            values.put(table.EVENT_NEW_FOLLOWER, model.eventNewFollower)
            values.put(table.EVENT_NEW_FOLLOWER_REQUEST, model.eventNewFollowerRequest)
            values.put(table.EVENT_DAILY_FEED_DIGEST, model.eventDailyDigest)
            values.put(table.EVENT_NEW_PRAYER, model.eventNewPrayer)
            values.put(table.EVENT_PRAYER_ANSWERED, model.eventPrayerAnswered)
            values.put(table.EVENT_NEW_PRAYER_COMMENT, model.eventNewPrayerComment)
            values.put(table.EVENT_MY_COMMENT_REPLY, model.eventMyCommentReply)
            values.put(table.EVENT_MY_COMMENT_LIKE, model.eventMyCommentLike)
        }
    }
}
