/*
 * Deletes the reminders attached to a prayer, matched by the PRAYER object type and the prayer's
 * remote id. With a null remote id it emits Unit and deletes nothing.
 */
package com.misaren.networking

import com.misaren.datamodel.ObjectType
import com.misaren.db.ReminderTable
import com.misaren.extensions.deleteAsSingle
import io.reactivex.Single

internal class DeletePrayerReminders(private val remoteId: Long?,
                                     private val service: NetworkService) : () -> Single<Unit> {
  override fun invoke() = if (remoteId != null) {
    service.db.deleteAsSingle(ReminderTable.deleteForObjectQuery(ObjectType.PRAYER, remoteId))
        .map { } // delete reminders for prayer
  } else {
    Single.just(Unit)
  }
}
