/*
 * Builds a Reminder from a cursor row. The object reference and tag may be null, while the
 * reminder time and repeat type are required. Upcoming occurrences are stored as a list of
 * millisecond longs and turned back into Dates.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.RepeatType
import com.misaren.extensions.long_
import com.misaren.extensions.longList
import com.misaren.extensions.longOrNull
import com.misaren.extensions.string
import com.misaren.extensions.stringOrNull
import java.util.Date

object ReminderFromCursor : (ReminderTable.Companion, Cursor, Long?) -> Reminder {
    /**
     * The external id is read with externalId, not the nullable form PrayerFromCursor uses. The !!
     * throws if longList yields null, so the occurrences column must hold a list. objectType is
     * mapped only when its text is present.
     */
    override fun invoke(table: ReminderTable.Companion, cursor: Cursor, id: Long?) = Reminder(
        _id = id,
        id = cursor.externalId(),
        objectId = cursor.longOrNull(table.OBJECT_ID),
        objectType = cursor.stringOrNull(table.OBJECT_TYPE)?.let { ObjectType.fromDbValue(it) },
        tag = cursor.stringOrNull(table.TAG),
        reminderAt = Date(cursor.long_(table.REMINDER_AT)),
        repeatType = cursor.string(table.REPEAT_TYPE)
            .let { RepeatType.fromDbValue(it) },
        upcomingOccurrences = cursor.longList(table.UPCOMING_OCCURRENCES)!!.map { Date(it) }
    )
}
