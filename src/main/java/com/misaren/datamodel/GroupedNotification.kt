/*
 * A notification row stored as a DbModel. Every field has a default, so an instance can be created
 * empty and filled in later, and createdAt defaults to the moment of construction.
 */
package com.misaren.datamodel

import java.util.Date

data class GroupedNotification(override var _id: Long? = null,
                               var createdAt: Date = Date(),
                               var action: String = "",
                               var sender: String? = null,
                               var message: String? = null,
                               var isUnviewed: Boolean = false,
                               var relatedObjectId: Long? = null,
                               var relatedObjectTitle: String = "") : DbModel {

    /**
     * Known values for action; the default empty action matches neither.
     */
    companion object {
        const val ACTION_NEW_PRAYER_COMMENT = "new_prayer_comment"
        const val ACTION_NEW_GROUP_COMMENT = "new_group_comment"
    }
}
