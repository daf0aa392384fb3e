/*
 * Writes a user's first name, last name and email into ContentValues for the user mapping.
 */
package com.misaren.db

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.User
import com.misaren.extensions.put

/**
 * Maps [User] object to [ContentValues]
 */
internal object UserContentValuesMapper : (ContentValues, UserTable.Companion, User, Cursor?) -> Unit {
    /**
     * The cursor is ignored, and no id column is written here.
     */
    override fun invoke(values: ContentValues, table: UserTable.Companion, user: User, cursor: Cursor?) {
        values.put(table.FIRST_NAME, user.firstName)
        values.put(table.LAST_NAME, user.lastName)
        values.put(table.EMAIL, user.email)
    }
}
