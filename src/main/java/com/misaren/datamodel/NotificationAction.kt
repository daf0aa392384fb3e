/*
 * Lists the action strings a notification may carry, with each enum constant paired with its wire
 * value. fromValue turns a raw string into its constant by comparing it against each value in
 * declaration order. toString returns that same value, so the two round-trip.
 * Notification.action() relies on fromValue to convert its stored string.
 */
package com.misaren.datamodel

enum class NotificationAction(val value: String) {
  // Basics
  OPEN("open"),
  ADD_PRAYER("add_prayer"),

  // Groups
  GROUP_DELETED("group_deleted"),

  LINK_ACCOUNT("link_account"),

  PRAY_NOW("pray_now"),
  PRAY_FOR_PRAYER("pray_for_prayer"),
  VIEW_REMINDER("view_reminder"),
  VIEW_PRAYER("view_prayer"),
  EDIT_PRAYER("edit_prayer"),
  NEW_PRAYER_SHARE("new_prayer_share"),
  SHARED_PRAYER_ANSWERED("shared_prayer_answered"),
  NEW_GROUP_PRAYER("new_group_prayer"),
  PRAYED_FOR_SHARE("prayed_for_share"),
  GROUP_PRAYER_ANSWERED("group_prayer_answered"),
  VIEW_GROUP("view_group"),
  VIEW_RECEIVED_PRAYERS("view_received_prayers"),
  MARK_PRAYER_ANSWERED("mark_prayer_answered"),
  SHOW_YOUR_PRAYERS("show_your_prayers"),
  SHOW_REMINDERS("show_reminders"),
  SHOW_SETTINGS("show_settings"),
  SHOW_NOTIFICATION_SETTINGS("show_notification_settings"),
  ADDED_TO_GROUP("added_to_group"),

  PRAY_FOR_GROUP("pray_for_group"),

  PRAY_FOR_SHARER("pray_for_sharer"),

  // Tags and Feeds
  PRAY_FOR_TAG("pray_for_tag"),
  PRAY_FOR_FEED("pray_for_feed"),
  NEW_GROUP_COMMENT("new_group_comment"),

  NEW_FEED_PRAYER("new_feed_prayer"),
  FEED_DELETED("feed_deleted"),
  FEED_PRAYER_ANSWERED("feed_prayer_answered"),

  // Guided prayers
  GUIDED_PRAYER_ANSWERED("guided_prayer_answered"),
  PRAYED_FOR_GROUP_PRAYER("prayed_for_group_prayer"),

  INVITED_TO_FEED("invited_to_feed"),
  SHARED_FEED("shared_feed"),
  FEED_DAILY_DIGEST("feed_daily_digest"),
  INVITED_TO_FEED_ADMIN("invited_to_feed_admin"),
  FEED_FOLLOW_REQUEST_APPROVED("feed_follow_request_approved"),
  NEW_FEED_FOLLOWER("new_feed_follower"),
  NEW_FEED_FOLLOWER_REQUEST("new_feed_follower_request"),
  VIEW_FEED("view_feed"),
  FOLLOW_FEED("follow_feed"),

  FEED_BILLING_FREE_TRIAL_STARTED("feed_billing_free_trial_started"),
  /**
   * The wire value ends in "_ending_soon" although the constant name does not, so lookups must go
   * through value rather than name or valueOf.
   */
  FEED_BILLING_FREE_TRIAL_ENDING("feed_billing_free_trial_ending_soon"),
  FEED_BILLING_ACTIVATED("feed_billing_activated"),
  FEED_BILLING_PLAN_UPGRADED("feed_billing_plan_upgraded"),
  FEED_BILLING_PLAN_DOWNGRADED("feed_billing_plan_downgraded"),
  FEED_REACTIVATED("feed_reactivated"),
  FEED_ARCHIVED_FOR_BILLING("feed_archived_for_billing"),
  FEED_ARCHIVED_MANUALLY("feed_archived_manually"),

  // Comments and comment likes
  NEW_FEED_PRAYER_COMMENT("new_feed_prayer_comment"),
  NEW_FEED_PRAYER_COMMENT_REPLY("new_feed_prayer_comment_reply"),
  NEW_GROUP_PRAYER_COMMENT("new_group_prayer_comment"),
  NEW_GROUP_PRAYER_COMMENT_REPLY("new_group_prayer_comment_reply"),
  NEW_COMMENT_LIKE("new_comment_like"),

  // Echo Plus
  VIEW_ECHO_PLUS("view_echo_plus"),


  // Streak/Goal Change Notifications
  STREAK_ENDING("streak_ending"),
  START_NEW_STREAK("start_new_streak"),
  GOAL_WEEK_ENDING("goal_week_ending"),
  START_NEW_GOAL_WEEK("start_new_goal_week");

  /**
   * Returns the wire value instead of the constant name, so string templates print "pray_now" for
   * PRAY_NOW.
   */
  override fun toString(): String =
    this.value

  companion object {
    /**
     * Scans values() and returns the first constant whose value equals the argument exactly.
     * Matching is case-sensitive, so "Pray_Now", an unknown string or null yields null.
     */
    fun fromValue(value: String?): NotificationAction? =
      values().firstOrNull { it.value == value }
  }
}
