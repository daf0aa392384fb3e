/*
 * Copies a PrayerSharedWith's four id fields into ContentValues under the same columns that
 * PrayerSharedWithFromCursor reads back.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.PrayerSharedWith
import com.misaren.extensions.put

object PrayerSharedWithToValues : (ContentValues, PrayerSharedWithTable.Companion, PrayerSharedWith, Cursor?) -> Unit {
    /**
     * The cursor argument is unused and _id is never put, so only the four link columns are set.
     */
    override fun invoke(values: ContentValues, table: PrayerSharedWithTable.Companion, model: PrayerSharedWith, cursor: Cursor?) {
        values.put(table.PRAYER_ID, model.remotePrayerId)
        values.put(table.LOCAL_PRAYER_ID, model.localPrayerId)
        values.put(table.USER_ID, model.remoteUserId)
        values.put(table.LOCAL_USER_ID, model.localUserId)

    }
}
