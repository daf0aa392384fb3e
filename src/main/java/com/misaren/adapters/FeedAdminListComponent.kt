/*
 * Models rows of the admin list; the only row kind, Admin, wraps a Subscription and always asks
 * for a full-width bottom divider.
 */
package com.misaren.adapters

import com.misaren.datamodel.Subscription
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class FeedAdminListComponent(val dividerDescriptor: DividerDescriptor?) {
  class Admin(val subscription: Subscription)
    : FeedAdminListComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))
}
