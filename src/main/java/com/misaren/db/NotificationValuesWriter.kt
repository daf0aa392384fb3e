/*
 * Fills ContentValues for a notification row, where a null Cursor means a new row and a non-null
 * one is the stored row being updated.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.Notification
import com.misaren.extensions.boolean_
import com.misaren.extensions.put

/** Maps a [Notification] onto a [ContentValues] row for [NotificationTable]. */
internal val NotificationValuesWriter: (ContentValues, NotificationTable.Companion, Notification, Cursor?) -> Unit =
    { values: ContentValues, table: NotificationTable.Companion,
      model: Notification, cursor: Cursor? ->
        with(table) {
            // On a new row every content column is written; on a stored row the action, titles and
            // object ids are never rewritten here.
            if (cursor == null) {
                values.put(ACTION, model.action)
                values.put(OBJECT_TITLE, model.objectTitle)
                values.put(RELATED_OBJECT_TITLE, model.relatedObjectTitle)
                values.put(IS_NEW, model.isNew)
                values.put(IS_UNVIEWED, model.isUnviewed)
                values.put(OBJECT_ID, model.notificationObjectId)
                values.put(RELATED_OBJECT_ID, model.relatedObjectId)
            } else {
                // For an existing row, only update flags that are still set, so a cleared flag stays cleared.
                if (cursor.boolean_(IS_NEW)) {
                    values.put(IS_NEW, model.isNew)
                }
                if (cursor.boolean_(IS_UNVIEWED)) {
                    values.put(IS_UNVIEWED, model.isUnviewed)
                }
            }
            // Both object types and the creation date are written for new and stored rows alike; a
            // null type passes null to put rather than leaving the column out.
            values.put(OBJECT_TYPE, model.notificationObjectType?.dbValue)
            values.put(RELATED_OBJECT_TYPE, model.relatedObjectType?.dbValue)
            values.put(CREATED_AT, model.createdAt)
        }
    }
