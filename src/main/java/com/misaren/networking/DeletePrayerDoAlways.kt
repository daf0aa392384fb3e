/*
 * Deletes a prayer's local row and then its reminders, in that order. Without a local id only the
 * reminder deletion runs, and that step does nothing when the remote id is null.
 */
package com.misaren.networking

import com.misaren.db.PrayerTable
import com.misaren.extensions.deleteAsSingle
import io.reactivex.Single

internal class DeletePrayerDoAlways(private val localId: Long?,
                                    private val service: NetworkService,
                                    private val remoteId: Long?) : () -> Single<Unit> {

  override fun invoke(): Single<Unit> {
    val deleteReminders = DeletePrayerReminders(remoteId, service)
    return if (localId != null) {
      service.db.deleteAsSingle(PrayerTable.deleteIdQuery(localId))
          .flatMap { deleteReminders.invoke() }
    } else {
      deleteReminders.invoke()
    }
  }

}
