/*
 * Records one action taken while offline, with optional references to the affected object by
 * remote or local id, plus an associated identifier, string and object type. objectClass() sorts
 * each OfflineActionType into an OfflineActionClass through a when with no else branch.
 */
package com.misaren.datamodel

import java.util.Date

data class OfflineAction(
  override var _id: Long?,
  val action: OfflineActionType,
  val date: Date,
  val objectRemoteId: Long? = null,
  val objectLocalId: Long? = null,
  val associatedIdentifier: Long? = null,
  var associatedString: String? = null,
  val associatedObjectType: ObjectType? = null
): DbModel {
  /**
   * The when is an expression over an enum with no else branch, so a new OfflineActionType
   * constant fails to compile until it is placed in a class here.
   */
  fun objectClass(): OfflineActionClass =
    when (this.action) {
      OfflineActionType.PRAYER_CREATED,
        OfflineActionType.PRAYER_UPDATED,
        OfflineActionType.PRAYER_ANSWERED,
        OfflineActionType.PRAYER_ACTIVE,
        OfflineActionType.PRAYER_DELETED,
        OfflineActionType.PRAYER_SHARED,
        OfflineActionType.PRAYER_UNSHARED_WITH_USER,
        OfflineActionType.PRAYER_UNSHARED_WITH_ALL,
        OfflineActionType.PRAYER_REMOVE_SHARED,
        OfflineActionType.UPDATE_PRAYER,
        OfflineActionType.GROUP_PRAYER_DELETED -> OfflineActionClass.PRAYER

      OfflineActionType.GROUP_CREATED,
        OfflineActionType.GROUP_UPDATED,
        OfflineActionType.GROUP_OWNERSHIP_TRANSFERRED,
        OfflineActionType.GROUP_LEFT,
        OfflineActionType.GROUP_DELETED,
        OfflineActionType.GROUP_USERS_ADDED,
        OfflineActionType.GROUP_USER_REMOVED -> OfflineActionClass.GROUP

      // Both notification actions fall under NOTIFICATION, even though their types name different
      // state changes.
      OfflineActionType.NOTIFICATION_NOT_NEW,
        OfflineActionType.NOTIFICATION_VIEWED -> OfflineActionClass.NOTIFICATION
    }
}
