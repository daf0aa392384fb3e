/*
 * Bundles a prayer with its sharing users, sharer, subscription, comments and muted user ids.
 */
package com.misaren.controller

import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.User

/**
 * Private top-level, so visible only within this file.
 */
private data class Stage1QueryResult(
    val prayer: Prayer,
    val sharedWith: List<User>,
    val sharer: User?,
    val subscription: Subscription?,
    val comments: List<CommentWithUsers>,
    val mutedUserIds: List<Long>,
)
