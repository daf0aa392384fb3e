/*
 * Limits user updates to rows that match by email, external id or local id.
 */
package com.misaren.db

import com.misaren.datamodel.User
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

internal object UserUpdateQueryBuilder : (UpdateQuery.CompleteBuilder, User) -> UpdateQuery.CompleteBuilder {

    /**
     * The email comparison ignores case; null ids bind as -1, so a user with only _id 7 binds the
     * email, -1 and 7.
     */
    override fun invoke(query: UpdateQuery.CompleteBuilder, user: User): UpdateQuery.CompleteBuilder {
        return query.where(UserTable.EMAIL.toString() + " = ? COLLATE NOCASE OR " + CommonColumns.EXTERNAL_ID +
                " = ? OR " + CommonColumns._ID + " = ?").whereArgs(user.email, user.id ?: -1,
                user._id ?: -1)
    }
}
