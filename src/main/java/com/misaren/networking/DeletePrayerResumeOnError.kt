/*
 * Error handler for prayer deletion. With a null error, or an ApiException whose status code is 0,
 * it queues a PRAYER_DELETED offline action and completes normally; other errors are re-emitted.
 * The action holds the prayer's remote and local ids plus its owner. The owner is the group unless
 * both group ids are null, in which case it is the feed.
 */
package com.misaren.networking

import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.extensions.putAsSingle
import com.misaren.util.ApiException
import io.reactivex.Single
import java.util.Date

internal class DeletePrayerResumeOnError(private val groupRemoteId: Long?,
                                         private val groupLocalId: Long?,
                                         private val feedLocalId: Long?,
                                         private val feedRemoteId: Long?,
                                         private val service: NetworkService,
                                         private val remoteId: Long?,
                                         private val localId: Long?) : (Throwable?) -> Single<Unit> {

  override fun invoke(error: Throwable?): Single<Unit> {
    when {
      error == null || error is ApiException && error.statusCode == 0 -> {
        // queue the deletion for later
        val offlineAction = when {
          // With groupRemoteId null and groupLocalId 5 the owner is still the group. The owner's
          // remote id is kept as a string and is null when absent.
          groupRemoteId == null && groupLocalId == null ->
            Triple(ObjectType.FEED, feedLocalId, feedRemoteId?.toString())
          else -> Triple(ObjectType.GROUP, groupLocalId, groupRemoteId?.toString())
        }
        return service.db.putAsSingle(OfflineAction(_id = null, action = OfflineActionType.PRAYER_DELETED,
            date = Date(),
            objectRemoteId = remoteId,
            objectLocalId = localId,
            associatedIdentifier = offlineAction.second,
            associatedString = offlineAction.third,
            associatedObjectType = offlineAction.first)).map { }
      }
      else -> return Single.error(error)
    }
  }

}
