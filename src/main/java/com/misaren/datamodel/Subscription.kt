/*
 * Holds one user's subscription to a feed as a Gson-mapped data class. Each annotated property
 * reads the snake_case JSON key named in its @SerializedName. The unannotated ones (_id, id,
 * status) map to keys matching their own names. It implements ExternalDbModel by overriding _id
 * and id, where _id is the one that is both mutable and nullable.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The permission flags are plain Boolean. The eight event_for_* notification flags and
 * subscribedAt are nullable, so their values can be null rather than a fixed default. userEmail,
 * createdAt and updatedAt are non-null.
 */
data class Subscription(
    override var _id: Long?,
    override val id: Long,
    @SerializedName("user_id")
    val userId: Long,
    @SerializedName("feed_id")
    val feedId: Long,
    @SerializedName("feed_title")
    val feedTitle: String?,
    @SerializedName("user_full_name")
    val userFullName: String?,
    @SerializedName("user_email")
    val userEmail: String,
    val status: SubscriptionStatus,
    @SerializedName("invited_by_full_name")
    val invitedByFullName: String?,
    @SerializedName("is_admin")
    val isAdmin: Boolean,
    @SerializedName("has_full_permissions")
    val hasFullPermissions: Boolean,
    @SerializedName("can_manage_prayers")
    val canManagePrayers: Boolean,
    @SerializedName("can_manage_followers")
    val canManageFollowers: Boolean,
    @SerializedName("subscribed_at")
    val subscribedAt: Date?,
    @SerializedName("created_at")
    val createdAt: Date,
    @SerializedName("updated_at")
    val updatedAt: Date,
    @SerializedName("event_for_new_feed_follower")
    val eventNewFollower: Boolean?,
    @SerializedName("event_for_new_feed_follower_request")
    val eventNewFollowerRequest: Boolean?,
    @SerializedName("event_for_feed_daily_digest")
    val eventDailyDigest: Boolean?,
    @SerializedName("event_for_new_feed_prayer")
    val eventNewPrayer: Boolean?,
    @SerializedName("event_for_feed_prayer_answered")
    val eventPrayerAnswered: Boolean?,
    @SerializedName("event_for_new_feed_prayer_comment")
    val eventNewPrayerComment: Boolean?,
    @SerializedName("event_for_new_feed_prayer_comment_reply")
    val eventMyCommentReply: Boolean?,
    @SerializedName("event_for_new_feed_prayer_comment_like")
    val eventMyCommentLike: Boolean?
) : ExternalDbModel
