package com.misaren.adapters

import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * The adapters return dividerDescriptor per position. Null means no divider.
 */
sealed class FeedAdminComponent(val dividerDescriptor: DividerDescriptor?) {
  class Header(val value: String) : FeedAdminComponent(null)

  /** A representation of the name, which always has a divider under it. */
  class Name(val value: String) : FeedAdminComponent(
      DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

  /**
   * A single line of text. It only gets a divider under it when [hasDivider] is set.
   */
  class SingleLine(val value: String, hasDivider: Boolean) : FeedAdminComponent(
      if (hasDivider) DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL) else null)

  class LargeSeparator : FeedAdminComponent(null)
  /**
   * The bound row and the owner of this relay share the checked relay. Toggling the switch writes
   * into it, and emissions from it set the switch.
   */
  class Switch(
    val title: String,
    val checked: BehaviorRelay<Boolean>,
    hasDivider: Boolean
  ) : FeedAdminComponent(
      if (hasDivider) DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL) else null)

  class SwitchSeparator : FeedAdminComponent(null)
  class FullPermissionsNote : FeedAdminComponent(null)
}
