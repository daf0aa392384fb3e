/*
 * Fills ContentValues for a grouped notification row, mirroring GroupedPushNotificationFromCursor.
 * Every column is written on each call, whether the row is being inserted or updated.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.GroupedNotification
import com.misaren.extensions.put

internal class GroupedPushNotificationPut : (ContentValues, GroupedPushNotificationTable.Companion, GroupedNotification, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: GroupedPushNotificationTable.Companion, model: GroupedNotification, cursor: Cursor?) {
        // The Date is stored as epoch milliseconds so that the reader can rebuild it with
        // Date(long).
        values.put(table.CREATED_AT, model.createdAt.time)
        values.put(table.ACTION, model.action)
        values.put(table.SENDER, model.sender)
        values.put(table.MESSAGE, model.message)
        values.put(table.IS_UNVIEWED, model.isUnviewed)
        values.put(table.RELATED_OBJECT_ID, model.relatedObjectId)
        values.put(table.RELATED_OBJECT_TITLE, model.relatedObjectTitle)
    }
}
