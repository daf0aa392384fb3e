/*
 * Holds one notification as read from JSON through Gson, where the SerializedName keys map
 * snake_case fields, and exposes its raw action string as a NotificationAction through action().
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Notification(
  override var _id: Long?,
  override val id: Long,
  @SerializedName("created_at") val createdAt: Date,
  val action: String,
  @SerializedName("obj_title") val objectTitle: String,
  @SerializedName("related_obj_title") val relatedObjectTitle: String,
  @SerializedName("is_new") var isNew: Boolean,
  @SerializedName("is_unviewed") val isUnviewed: Boolean,
  @SerializedName("obj_id") val notificationObjectId: Long?,
  @SerializedName("related_obj_id") val relatedObjectId: Long?,
  @SerializedName("obj_type") val notificationObjectType: ObjectType?,
  @SerializedName("related_obj_type") val relatedObjectType: ObjectType?
): ExternalDbModel {
  /**
   * Returns null when the stored string matches no NotificationAction value, so callers must
   * handle unknown actions.
   */
  fun action(): NotificationAction? =
    NotificationAction.fromValue(action)
}
