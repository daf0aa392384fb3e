/*
 * Holds one on/off flag per push notification category, each mapped by Gson to its snake_case JSON
 * key. All properties are mutable vars, so a flag can be changed in place and the object written
 * back with the same keys.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

data class PushNotificationSettings(
        @SerializedName("prayer_reminder") var prayerReminder: Boolean,
        @SerializedName("new_prayer_share") var newPrayerShare: Boolean,
        @SerializedName("prayed_for_share") var prayedForShare: Boolean,
        @SerializedName("added_to_group") var addedToGroup: Boolean,
        @SerializedName("group_deleted") var groupDeleted: Boolean,
        @SerializedName("new_group_prayer") var newGroupPrayer: Boolean,
        @SerializedName("new_group_comment") var newGroupComment: Boolean,
        @SerializedName("new_group_prayer_comment") var newGroupPrayerComment: Boolean,
        @SerializedName("prayer_answered") var prayerAnswered: Boolean,
        @SerializedName("feed_invitation_or_approval") var feedInvitationOrApproval: Boolean,
        @SerializedName("streak_and_goal_reminder")
        var streakAndGoal: Boolean
)
