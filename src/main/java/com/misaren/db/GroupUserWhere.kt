/*
 * Narrows a storio update to membership rows that match both the group and the user, where each
 * side may match on its remote or its local id.
 */
package com.misaren.db

import com.misaren.datamodel.GroupUser
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

internal class GroupUserWhere : (UpdateQuery.CompleteBuilder, GroupUser) -> UpdateQuery.CompleteBuilder {
    /**
     * With remoteGroupId 5 and localGroupId 12, a row matches the group when GROUP_ID is 5 or
     * LOCAL_GROUP_ID is 12. The user works the same way.
     */
    override fun invoke(query: UpdateQuery.CompleteBuilder, groupUser: GroupUser): UpdateQuery.CompleteBuilder =
            query.where("(${GroupUserTable.GROUP_ID} = ? OR ${GroupUserTable.LOCAL_GROUP_ID} = ?) AND (${GroupUserTable.USER_ID} = ? OR ${GroupUserTable.LOCAL_USER_ID} = ?)")
                    .whereArgs(
                            // group id
                            groupUser.remoteGroupId, groupUser.localGroupId,
                            // user id
                            groupUser.remoteUserId, groupUser.localUserId)
}
