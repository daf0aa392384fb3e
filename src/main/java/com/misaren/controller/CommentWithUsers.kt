/*
 * Groups a comment with its sender and the users who liked it; either of those may be null.
 */
package com.misaren.controller

import com.misaren.datamodel.Comment
import com.misaren.datamodel.User

internal data class CommentWithUsers(val comment: Comment,
                                    val sender: User?,
                                    val likers: List<User>?)
