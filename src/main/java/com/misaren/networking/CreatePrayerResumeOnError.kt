/*
 * Error handler for prayer creation. A null error, or an ApiException with status code 0, leads to
 * an offline save instead of a failure. The prayer is stored as dirty with its type and owner ids,
 * a PRAYER_CREATED offline action is queued for it, and the prayer is then emitted as if creation
 * had succeeded. Any other error is passed on unchanged.
 */
package com.misaren.networking

import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerType
import com.misaren.extensions.putAsSingle
import com.misaren.util.ApiException
import io.reactivex.Single
import java.util.Date

internal class CreatePrayerResumeOnError(private val group: Group?,
                                         private val feed: Feed?,
                                         private val prayer: Prayer,
                                         private val type: PrayerType,
                                         private val service: NetworkService)
  : (Throwable?) -> Single<Prayer> {
  override fun invoke(error: Throwable?): Single<Prayer> {
    when {
      // && binds tighter than ||. An ApiException with statusCode 404 reaches the else branch and
      // fails, while one with statusCode 0 is saved locally.
      error == null || error is ApiException && error.statusCode == 0 -> {
        // save prayer for later
        val groupId = group?.id ?: feed?.id
        val localGroupId = group?._id ?: feed?._id
        val dirtyPrayer = prayer.copy(type = type, ownerId = groupId,
            ownerLocalId = localGroupId, dirty = true)
        return service.db.putAsSingle(dirtyPrayer).flatMap {
          // The PRAYER_CREATED action is written only after the prayer row is stored; its
          // associatedIdentifier is the local group id.
          service.db.putAsSingle(OfflineAction(
              _id = null, action = OfflineActionType.PRAYER_CREATED,
              date = Date(),
              objectRemoteId = dirtyPrayer.id,
              objectLocalId = dirtyPrayer._id,
              associatedIdentifier = localGroupId
          ))
        }.map {
          dirtyPrayer
        }
      }
      else -> return Single.error<Prayer>(error)
    }
  }
}
