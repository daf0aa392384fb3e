/*
 * Defines the rows of the select-user list. Each row carries an optional divider descriptor and a
 * clickable flag that defaults to true, and Header is the only subtype that turns it off.
 */
package com.misaren.adapters

import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class SelectUserComponent(val dividerDescriptor: DividerDescriptor?, val clickable: Boolean = true) {
    class Header(val value: String) : SelectUserComponent(DividerDescriptor(DividerPosition.TOP, DividerType.FULL), false)

    class Contact(val contact: com.misaren.util.Contact, val isEchoUser: Boolean, dividerType: DividerType?) :
        SelectUserComponent(descriptor(dividerType))

    class NoSuggestedContact(val title: CharSequence, val detail: String) : SelectUserComponent(null)

    class CopyToGroup : SelectUserComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.BOTH_MARGIN))

    class SharePublicly : SelectUserComponent(null)

    companion object {
        /**
         * A null type yields no divider. For example, Contact(c, false, null) gets null, while any
         * non-null type yields a bottom divider of that type.
         */
        fun descriptor(type: DividerType?) = if (type != null)
            DividerDescriptor(DividerPosition.BOTTOM, type)
        else
            null
    }
}
