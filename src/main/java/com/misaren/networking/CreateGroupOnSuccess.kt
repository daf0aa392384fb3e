/*
 * Runs once a group has been created remotely and stores the result locally through blocking
 * writes. The created group first takes the local id of the group passed in, so the users, the
 * group and the link rows are all written with that local id. Users are written before the group,
 * and links after it.
 */
package com.misaren.networking

import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupUser
import com.misaren.extensions.putBlocking
import com.misaren.extensions.putListBlocking

internal class CreateGroupOnSuccess(private val createdGroup: Group,
                                    private val group: Group,
                                    private val service: NetworkService) : () -> Unit {

  override fun invoke() {
    createdGroup._id = group._id // update the id to local id
    val metadataUsers = createdGroup.usersIfFromNetwork()
    metadataUsers?.let {
      val users = metadataUsers.map { it.toUser() }
      service.db.putListBlocking(users)
    }
    service.db.putBlocking(createdGroup)
    // usersIfFromNetwork is read again after the group write; each link row pairs the remote and
    // local ids of the group and a user, with its own _id null.
    val groupUsers = createdGroup.usersIfFromNetwork()
        ?.map { GroupUser(_id = null, remoteGroupId = createdGroup.id, localGroupId = createdGroup._id,
                          remoteUserId = it.id, localUserId = it._id, addedAt = it.addedAt,
                          addedById = it.addedById) }
    groupUsers?.let {
      service.db.putListBlocking(groupUsers)
    }
  }

}
