/*
 * Models the user list's rows as a closed set of types, each with an optional divider descriptor.
 */
package com.misaren.adapters

import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class UserComponent(
    val dividerDescriptor: DividerDescriptor?
) {
    class Header(val value: String) :
        UserComponent(null)

    class Name(
        val value: String,
        val isMuted: Boolean,
        val isAdmin: Boolean
    ) : UserComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    /**
     * Gets a full bottom divider only when hasDivider is true; Name always has one, and Header
     * never does.
     */
    class SingleLine(
        val value: String,
        val copyable: Boolean,
        hasDivider: Boolean
    ) : UserComponent(if (hasDivider) DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL) else null)

}
