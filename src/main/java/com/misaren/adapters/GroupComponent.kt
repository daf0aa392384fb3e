/*
 * Models each row of the group screen: every variant fixes at construction whether a divider is
 * drawn and where, and whether the row accepts clicks. Only Member and AddMember are clickable.
 * Title carries a BehaviorRelay that the Title delegate reads and writes for two-way editing.
 */
package com.misaren.adapters

import com.misaren.datamodel.User
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType
import com.jakewharton.rxrelay2.BehaviorRelay

sealed class GroupComponent(val dividerDescriptor: DividerDescriptor?,
                            val allowsClick: Boolean = false) {

    class Header(val value: String) : GroupComponent(null)

    class MembersHeader(val count: Int) : GroupComponent(null)

    class OwnerBanner : GroupComponent(null)

    class Title(val value: BehaviorRelay<String>, val editable: Boolean, val isMuted: Boolean) :
            GroupComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    class Member(val user: User, val isOwner: Boolean) :
            GroupComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.LEFT_MARGIN), true)

    class AddMember : GroupComponent(null, true)

    class LimitReached : GroupComponent(null)

    class OnlyOwnerPermission : GroupComponent(null)
}
