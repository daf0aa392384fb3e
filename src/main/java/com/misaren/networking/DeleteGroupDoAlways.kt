/*
 * Deletes the group row that matches either the local or the remote id, but only when a remote id
 * is present. Otherwise it emits Unit without touching the database.
 */
package com.misaren.networking

import com.misaren.db.GroupTable
import com.misaren.extensions.deleteAsSingle
import io.reactivex.Single

internal class DeleteGroupDoAlways(private val remoteGroupId: Long?,
                                   private val service: NetworkService,
                                   private val localGroupId: Long?) : () -> Single<Unit> {

  override fun invoke() = if (remoteGroupId != null) {
    service.db.deleteAsSingle(GroupTable.deleteEitherIdQuery(localGroupId, remoteGroupId)).map {}
  } else {
    Single.just(Unit)
  }

}
