/*
 * Carries a prayer with its reminders, sharing users, sharer, subscription, comments and muted
 * user ids.
 */
package com.misaren.controller

import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.User

/**
 * Only sharer and subscription are nullable.
 */
private data class Stage2QueryResult(
    val prayer: Prayer,
    val reminders: List<Reminder>,
    val sharedWith: List<User>,
    val sharer: User?,
    val subscription: Subscription?,
    val comments: List<CommentWithUsers>,
    val mutedUserIds: List<Long>,
)
