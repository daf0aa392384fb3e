/*
 * Records when an object, identified by obj_id and obj_type, was viewed, as a Room row in the
 * COMMENT_VIEW table that Gson can also fill from JSON.
 */
package com.misaren.datamodel

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.misaren.db.DbTables
import java.util.Date

/**
 * The viewed_at JSON value lands in updatedAt, and Room generates _id when a row is inserted with
 * it null.
 */
@Entity(tableName = DbTables.COMMENT_VIEW)
data class CommentView(
        @PrimaryKey(autoGenerate = true)
        override var _id: Long?,
        override val id: Long?,
        @SerializedName("obj_id")
        val objectId: Long,
        @SerializedName("obj_type")
        val objectType: ObjectType,
        @SerializedName("viewed_at")
        val updatedAt: Date
) : ExternalDbModel
