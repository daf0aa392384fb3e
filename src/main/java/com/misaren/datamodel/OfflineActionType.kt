package com.misaren.datamodel

/**
 * dbValue strings are what gets stored, so renaming one stops stored rows from matching.
 */
enum class OfflineActionType(
    val dbValue: String
) {
    PRAYER_CREATED("prayerCreated"),
    PRAYER_UPDATED("prayerUpdated"),
    PRAYER_ANSWERED("prayerAnswered"),
    PRAYER_ACTIVE("prayerActive"),
    PRAYER_DELETED("prayerDeleted"),
    PRAYER_SHARED("prayerShared"),
    PRAYER_UNSHARED_WITH_USER("prayerUnsharedWithUser"),
    PRAYER_UNSHARED_WITH_ALL("prayerUnsharedWithAll"),
    PRAYER_REMOVE_SHARED("prayerRemoveShared"),
    GROUP_CREATED("groupCreated"),
    GROUP_UPDATED("groupUpdated"),
    GROUP_OWNERSHIP_TRANSFERRED("groupOwnershipTransferred"),
    GROUP_LEFT("groupLeft"),
    GROUP_DELETED("groupDeleted"),
    GROUP_USERS_ADDED("groupUsersAdded"),
    GROUP_USER_REMOVED("groupUserRemoved"),
    NOTIFICATION_NOT_NEW("notificationNotNew"),
    NOTIFICATION_VIEWED("notificationViewed"),
    // These two store the value of PRAYER_UPDATED and PRAYER_DELETED. fromDbValue returns the first
    // match, so a queued action reads back as that type and is replayed like it.
    UPDATE_PRAYER("prayerUpdated"),
    GROUP_PRAYER_DELETED("prayerDeleted");

    companion object {
        /**
         * Unknown strings throw NoSuchElementException from first(); no null fallback.
         */
        fun fromDbValue(dbValue: String): OfflineActionType =
            values().first { it.dbValue == dbValue }
    }
}
