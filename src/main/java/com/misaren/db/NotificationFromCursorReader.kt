package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.Notification
import com.misaren.datamodel.ObjectType
import com.misaren.extensions.boolean_
import com.misaren.extensions.long_
import com.misaren.extensions.longOrNull
import com.misaren.extensions.string
import com.misaren.extensions.stringOrNull
import java.util.Date

/** Decodes a [Cursor] row into a [Notification], using [table] for column info. */
internal val NotificationFromCursorReader: (NotificationTable.Companion, Cursor, Long?) -> Notification =
    { table: NotificationTable.Companion, cursor: Cursor, id: Long? ->
        Notification(
            _id = id,
            id = cursor.externalId(),
            createdAt = Date(cursor.long_(table.CREATED_AT)),
            action = cursor.string(table.ACTION),
            objectTitle = cursor.string(table.OBJECT_TITLE),
            relatedObjectTitle = cursor.string(table.RELATED_OBJECT_TITLE),
            isNew = cursor.boolean_(table.IS_NEW),
            isUnviewed = cursor.boolean_(table.IS_UNVIEWED),
            notificationObjectId = cursor.longOrNull(table.OBJECT_ID),
            relatedObjectId = cursor.longOrNull(table.RELATED_OBJECT_ID),
            notificationObjectType = cursor.stringOrNull(table.OBJECT_TYPE)
                ?.let { ObjectType.fromDbValue(it) },
            relatedObjectType = cursor.stringOrNull(table.RELATED_OBJECT_TYPE)
                ?.let { ObjectType.fromDbValue(it) },
        )
    }
