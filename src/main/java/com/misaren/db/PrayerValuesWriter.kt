/*
 * Copies a Prayer into ContentValues only when the Cursor is null, the model's updatedAt is
 * strictly later than the stored UPDATED_AT, or the model is dirty; otherwise the values are left
 * untouched.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.Prayer
import com.misaren.extensions.long_
import com.misaren.extensions.put
import com.misaren.extensions.putLongList
import com.misaren.extensions.putStringList
import java.util.Date

/** Maps a [Prayer] onto a [ContentValues] row for [PrayerTable]. */
internal val PrayerValuesWriter: (ContentValues, PrayerTable.Companion, Prayer, Cursor?) -> Unit =
    { values: ContentValues, table: PrayerTable.Companion,
      model: Prayer, cursor: Cursor? ->
        with(table) {
            // Only write when the row is new, the model is newer than the stored row, or it has local changes.
            if (cursor == null
                || model.updatedAt.after(Date(cursor.long_(UPDATED_AT)))
                || model.dirty
            ) {
                // Example: a stored UPDATED_AT of 1000 ms and a model updatedAt of 2000 ms writes
                // every column; equal times with dirty false writes none, since after is strict.
                values.put(TITLE, model.title)
                values.put(DESCRIPTION, model.description)
                values.putStringList(IMAGES, model.images)
                values.put(STATUS, model.status.dbValue)
                values.put(CREATED_AT, model.createdAt)
                values.put(UPDATED_AT, model.updatedAt)
                values.put(ANSWERED_AT, model.answeredAt)
                values.putStringList(TAGS, model.tags)
                values.put(USER_ID, model.userId)
                values.put(TYPE, model.type.dbValue)
                values.put(OWNER_ID, model.ownerId)
                values.put(OWNER_LOCAL_ID, model.ownerLocalId)
                // The dirty flag is copied as is, so a dirty model writes its dirty state into the
                // row.
                values.put(DIRTY, model.dirty)
                values.put(PRAYER_FOR, model.prayerFor?.dbValue)
                // Both id lists go through putLongList, while images and tags go through
                // putStringList.
                values.putLongList(PRAYER_FOR_IDS, model.prayerForIds)
                values.putLongList(PRAYER_FOR_LOCAL_IDS, model.prayerForLocalIds)
            }
        }
    }
