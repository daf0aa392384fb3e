/*
 * Writes a Reminder into ContentValues under the columns ReminderFromCursor reads, storing the
 * object type and repeat type by their dbValue.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.Reminder
import com.misaren.extensions.put
import com.misaren.extensions.putLongList

object ReminderToValues : (ContentValues, ReminderTable.Companion, Reminder, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: ReminderTable.Companion, model: Reminder, cursor: Cursor?) {
        values.put(table.OBJECT_ID, model.objectId)
        values.put(table.OBJECT_TYPE, model.objectType?.dbValue)
        values.put(table.TAG, model.tag)
        // reminderAt goes to the put extension as a Date, while occurrences are converted to
        // milliseconds before being stored.
        values.put(table.REMINDER_AT, model.reminderAt)
        values.put(table.REPEAT_TYPE, model.repeatType.dbValue)
        // Storing each occurrence's time lets the list round-trip through longList and Date in
        // ReminderFromCursor.
        values.putLongList(
            table.UPCOMING_OCCURRENCES,
            model.upcomingOccurrences.map { it.time }
        )
    }
}
