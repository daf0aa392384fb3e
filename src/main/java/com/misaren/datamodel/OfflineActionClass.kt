/*
 * Coarse categories that OfflineAction.objectClass() sorts offline action types into.
 */
package com.misaren.datamodel

enum class OfflineActionClass {
  PRAYER, GROUP, NOTIFICATION
}
