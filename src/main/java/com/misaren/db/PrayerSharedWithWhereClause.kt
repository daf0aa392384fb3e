/*
 * Narrows an update query to the shared-with rows that match a given PrayerSharedWith, comparing
 * the prayer and the user each by remote or local id.
 */
package com.misaren.db

import com.misaren.datamodel.PrayerSharedWith
import com.pushtorefresh.storio3.sqlite.queries.UpdateQuery

object PrayerSharedWithWhereClause : (UpdateQuery.CompleteBuilder, PrayerSharedWith) -> UpdateQuery.CompleteBuilder {
    override fun invoke(query: UpdateQuery.CompleteBuilder, sharedWith: PrayerSharedWith): UpdateQuery.CompleteBuilder {
        return with(PrayerSharedWithTable) {
            // A row matches when either prayer id and either user id equal the model's; the four
            // args bind to the placeholders in order. Example: localPrayerId 5 and localUserId 9
            // match a row holding those local ids whatever its remote ids are.
            query.where(
                "($PRAYER_ID = ? OR $LOCAL_PRAYER_ID = ?) AND ($USER_ID = ? OR $LOCAL_USER_ID = ?)"
            )
                .whereArgs(
                    sharedWith.remotePrayerId,
                    sharedWith.localPrayerId,
                    sharedWith.remoteUserId,
                    sharedWith.localUserId
                )
        }
    }
}
