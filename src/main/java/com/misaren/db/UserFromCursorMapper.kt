/*
 * Rebuilds a User from a cursor row for the user mapping.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.User
import com.misaren.extensions.string
import com.misaren.extensions.stringOrNull

/**
 * Maps Cursor to [User] object, the cursor must contain all columns [UserTable]
 */
internal object UserFromCursorMapper : (UserTable.Companion, Cursor, Long?) -> User {
    /**
     * Passes the given local id and the nullable external id first, then the names read as
     * nullable strings, then the email read with string.
     */
    override fun invoke(table: UserTable.Companion, cursor: Cursor, extraId: Long?): User {
        return User(
                extraId,
                cursor.externalIdOrNull(),
                cursor.stringOrNull(table.FIRST_NAME),
                cursor.stringOrNull(table.LAST_NAME),
                cursor.string(table.EMAIL)
        )
    }
}
