/*
 * Links one group to one user by remote and local IDs, recording when the user was added and by
 * whom.
 */
package com.misaren.datamodel

import java.util.Date

data class GroupUser(override var _id: Long?,
                     val remoteGroupId: Long?,
                     val localGroupId: Long?,
                     val remoteUserId: Long?,
                     val localUserId: Long?,
                     val addedAt: Date?,
                     val addedById: Long?) : DbModel
