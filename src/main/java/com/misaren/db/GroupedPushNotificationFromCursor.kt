/*
 * Rebuilds a GroupedNotification from a cursor row and turns the stored creation time, in epoch
 * milliseconds, back into a Date.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.GroupedNotification
import com.misaren.extensions.boolean_
import com.misaren.extensions.long_
import com.misaren.extensions.longOrNull
import com.misaren.extensions.string
import com.misaren.extensions.stringOrNull
import java.util.Date

internal class GroupedPushNotificationFromCursor : (GroupedPushNotificationTable.Companion, Cursor, Long?) -> GroupedNotification {
    /**
     * createdAt, action, isUnviewed and relatedObjectTitle use the non-null readers. Sender,
     * message and relatedObjectId may come back null.
     */
    override fun invoke(table: GroupedPushNotificationTable.Companion, cursor: Cursor, id: Long?) = GroupedNotification(
        _id = id,
        createdAt = Date(cursor.long_(table.CREATED_AT)),
        action = cursor.string(table.ACTION),
        sender = cursor.stringOrNull(table.SENDER),
        message = cursor.stringOrNull(table.MESSAGE),
        isUnviewed = cursor.boolean_(table.IS_UNVIEWED),
        relatedObjectId = cursor.longOrNull(table.RELATED_OBJECT_ID),
        relatedObjectTitle = cursor.string(table.RELATED_OBJECT_TITLE))
}
