/*
 * Maps a cursor row to a PrayerSharedWith, reading the remote and local prayer and user ids; the
 * row id comes from the caller.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.PrayerSharedWith
import com.misaren.extensions.longOrNull

object PrayerSharedWithFromCursor : (PrayerSharedWithTable.Companion, Cursor, Long?) -> PrayerSharedWith {
    /**
     * Each id column is read as nullable, so a row missing either the remote or local id still
     * maps.
     */
    override fun invoke(table: PrayerSharedWithTable.Companion, cursor: Cursor, id: Long?) = PrayerSharedWith(
        _id = id,
        remotePrayerId = cursor.longOrNull(table.PRAYER_ID),
        localPrayerId = cursor.longOrNull(table.LOCAL_PRAYER_ID),
        remoteUserId = cursor.longOrNull(table.USER_ID),
        localUserId = cursor.longOrNull(table.LOCAL_USER_ID)
    )
}
