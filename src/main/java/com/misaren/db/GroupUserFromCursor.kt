/*
 * Rebuilds a GroupUser link from a cursor row. Every column is read as a nullable long, so the
 * group and the user may be known by remote id, by local id, or by both.
 */
package com.misaren.db

import android.database.Cursor
import com.misaren.datamodel.GroupUser
import com.misaren.extensions.longOrNull
import java.util.Date

internal class GroupUserFromCursor : (GroupUserTable.Companion, Cursor, Long?) -> GroupUser {
    /**
     * addedAt stays null when its column is null. Otherwise the long is read as epoch
     * milliseconds.
     */
    override fun invoke(table: GroupUserTable.Companion, cursor: Cursor, id: Long?) = GroupUser(
        _id = id,
        remoteGroupId = cursor.longOrNull(table.GROUP_ID),
        localGroupId = cursor.longOrNull(table.LOCAL_GROUP_ID),
        remoteUserId = cursor.longOrNull(table.USER_ID),
        localUserId = cursor.longOrNull(table.LOCAL_USER_ID),
        addedAt = cursor.longOrNull(table.ADDED_AT)?.let { Date(it) },
        addedById = cursor.longOrNull(table.ADDED_BY_ID))
}
