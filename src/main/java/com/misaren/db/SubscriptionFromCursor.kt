/*
 * Builds a Subscription from a cursor row. The external id, user and feed ids, email, status, the
 * four permission flags and the created and updated times are read with non-null helpers. Feed
 * title, the two names, subscribedAt and the eight notification flags are read as nullable, so
 * missing values stay null. Timestamps are millisecond longs wrapped in Date.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.extensions.boolean_
import com.misaren.extensions.booleanOrNull
import com.misaren.extensions.long_
import com.misaren.extensions.longOrNull
import com.misaren.extensions.string
import com.misaren.extensions.stringOrNull
import java.util.Date

object SubscriptionFromCursor : (SubscriptionTable.Companion, Cursor, Long?) -> Subscription {
    /**
     * The notification flags stay null instead of defaulting to false; SubscriptionToValues tests
     * eventNewPrayer for null to decide whether to write them. The EVENT_DAILY_FEED_DIGEST column
     * feeds the eventDailyDigest field.
     */
    override fun invoke(table: SubscriptionTable.Companion, cursor: Cursor, id: Long?) = Subscription(
        _id = id,
        id = cursor.externalId(),
        userId = cursor.long_(table.USER_ID),
        feedId = cursor.long_(table.FEED_ID),
        feedTitle = cursor.stringOrNull(table.FEED_TITLE),
        userFullName = cursor.stringOrNull(table.USER_FULL_NAME),
        userEmail = cursor.string(table.USER_EMAIL),
        status = cursor.string(table.STATUS).let { SubscriptionStatus.fromDbValue(it) },
        invitedByFullName = cursor.stringOrNull(table.INVITED_BY_FULL_NAME),
        isAdmin =cursor.boolean_(table.IS_ADMIN),
        hasFullPermissions = cursor.boolean_(table.HAS_FULL_PERMISSIONS),
        canManagePrayers = cursor.boolean_(table.CAN_MANAGE_PRAYERS),
        canManageFollowers = cursor.boolean_(table.CAN_MANAGE_FOLLOWERS),
        subscribedAt =cursor.longOrNull(table.SUBSCRIBED_AT)?.let { Date(it) },
        createdAt = Date(cursor.long_(table.CREATED_AT)),
        updatedAt = Date(cursor.long_(table.UPDATED_AT)),
        eventNewFollower =cursor.booleanOrNull(table.EVENT_NEW_FOLLOWER),
        eventNewFollowerRequest = cursor.booleanOrNull(table.EVENT_NEW_FOLLOWER_REQUEST),
        eventDailyDigest = cursor.booleanOrNull(table.EVENT_DAILY_FEED_DIGEST),
        eventNewPrayer = cursor.booleanOrNull(table.EVENT_NEW_PRAYER),
        eventPrayerAnswered = cursor.booleanOrNull(table.EVENT_PRAYER_ANSWERED),
        eventNewPrayerComment = cursor.booleanOrNull(table.EVENT_NEW_PRAYER_COMMENT),
        eventMyCommentReply = cursor.booleanOrNull(table.EVENT_MY_COMMENT_REPLY),
        eventMyCommentLike = cursor.booleanOrNull(table.EVENT_MY_COMMENT_LIKE)

    )
}
