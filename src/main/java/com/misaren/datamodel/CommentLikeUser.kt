/*
 * Wraps one user id, read from the JSON key user_id, for a comment's likes.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

data class CommentLikeUser(
        @SerializedName("user_id")
        val id: Long
)
