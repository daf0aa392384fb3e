/*
 * Maps the snake_case JSON keys of an email-notification settings object onto mutable Boolean
 * flags through Gson's SerializedName, with one flag for each notification kind.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

data class EmailNotificationSettings(
        @SerializedName("prayer_reminder")
        var prayerReminder: Boolean,
        @SerializedName("new_prayer_share")
        var newPrayerShare: Boolean,
        @SerializedName("added_to_group")
        var addedToGroup: Boolean,
        @SerializedName("group_deleted")
        var groupDeleted: Boolean,
        @SerializedName("new_group_prayer")
        var newGroupPrayer: Boolean,
        @SerializedName("feed_invitation_or_approval")
        var feedInvitationOrApproval: Boolean
)
