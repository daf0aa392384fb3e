/*
 * Turns the prayer returned by the server into the stored copy, then points its shared-with rows
 * at the new remote id. The copy keeps the local _id of the prayer that was sent, and takes its
 * owner from the group, or from the feed when there is no group. The steps run in order: store the
 * prayer, load its shared-with rows, rewrite and store them.
 */
package com.misaren.networking

import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerSharedWith
import com.misaren.datamodel.PrayerType
import com.misaren.db.PrayerSharedWithTable
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putListAsSingle
import io.reactivex.Single

internal class CreatePrayerOnSuccess(private val prayer: Prayer,
                                     private val type: PrayerType,
                                     private val group: Group?,
                                     private val feed: Feed?,
                                     private val service: NetworkService)
  : (Prayer) -> Single<Prayer> {
  override fun invoke(createdPrayer: Prayer): Single<Prayer> {
    val prayerAdded = createdPrayer.copy(_id = prayer._id, type = type, ownerId = group?.id
                                                                                  ?: feed?.id,
        ownerLocalId = group?._id ?: feed?._id)
    return service.db.putAsSingle(prayerAdded).flatMap {
      service.db.getListAsSingle(PrayerSharedWith::class.java,
          PrayerSharedWithTable.forPrayerQuery(prayerAdded._id, prayerAdded.id))
    }.flatMap {
      service.db.putListAsSingle(it.map {
        it.copy(remotePrayerId = prayerAdded.id)
      })
    }.map {
      prayerAdded
    }
  }
}
