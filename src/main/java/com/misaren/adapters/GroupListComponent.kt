/*
 * Row models for the group list. Each carries an optional divider descriptor, which the adapter
 * returns for its position.
 */
package com.misaren.adapters

import com.misaren.datamodel.User
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class GroupListComponent(val dividerDescriptor: DividerDescriptor?) {

    /**
     * Every group row gets a full-width bottom divider. It carries the current user's id so that
     * binding can leave that user out of the member names.
     */
    class Group(
        val group: com.misaren.datamodel.Group,
        val users: List<User>,
        val hasNotifications: Boolean,
        val hasMessages: Boolean,
        val myUserId: Long?
    ) : GroupListComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))

    /**
     * The trailing info row draws no divider.
     */
    class LearnAboutGroups : GroupListComponent(null)
}
