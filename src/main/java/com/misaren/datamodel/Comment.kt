/*
 * Describes a comment on an object, identified by ownerId and ownerType, that Room stores in the
 * COMMENT table and Gson fills from JSON. A reply points at another comment through
 * parentCommentId, and likes arrive as a list of CommentLikeUser.
 */
package com.misaren.datamodel

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.misaren.db.DbTables
import java.util.Date

@Entity(tableName = DbTables.COMMENT)
data class Comment(
        @PrimaryKey(autoGenerate = true)
        override var _id: Long?,
        override val id: Long?,
        @SerializedName("user_id")
        val userId: Long,
        val text: String,
        @SerializedName("created_at")
        val createdAt: Date,
        val ownerId: Long,
        val ownerType: ObjectType,
        @SerializedName("is_only_emoji")
        val isEmojiOnly: Boolean,
        @Ignore
        @SerializedName("updated_at")
        val updatedAt: Date = createdAt,
        @SerializedName("is_deleted")
        var isDeleted: Boolean = false,
        @SerializedName("parent_comment_id")
        val parentCommentId: Long? = null,
        var hadErrorSending: Boolean = false,
        @Ignore
        @SerializedName("user_full_name")
        val userFullName: String? = null,
        @Ignore
        @SerializedName("likes")
        val commentLikeUsers: List<CommentLikeUser>? = null,
        @Ignore
        @SerializedName("liked_by_current_user")
        var likedByCurrentUser: Boolean? = null,
        @Ignore
        @SerializedName("like_count")
        var likeCount: Int? = null
) : ExternalDbModel
