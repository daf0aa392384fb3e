/*
 * Models each kind of row in the group messaging list. Only Message rows are long-clickable, the
 * two divider kinds carry label text, and Spinner carries no data.
 */
package com.misaren.adapters

import com.misaren.datamodel.Comment
import com.misaren.datamodel.User

sealed class GroupMessagingComponent(val isLongClickable: Boolean = false) {

    class Message(
        val message: Comment,
        val user: User?,
        val userInfoHidden: Boolean,
        val isMuted: Boolean,
        val userInGroup: Boolean,
        val isFromSelf: Boolean
    ) : GroupMessagingComponent(isLongClickable = true)

    class DividerOverUserInfo(val text: String) : GroupMessagingComponent()
    class DividerOverMessage(val text: String) : GroupMessagingComponent()

    class Spinner : GroupMessagingComponent()

}
