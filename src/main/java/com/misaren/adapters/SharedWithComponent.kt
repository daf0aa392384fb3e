/*
 * Closed set of shared-with rows; only User rows carry a bottom divider with margins on both
 * sides, while Share has none.
 */
package com.misaren.adapters

import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class SharedWithComponent private constructor(val dividerDescriptor: DividerDescriptor? = null) {
    class User(val user: com.misaren.datamodel.User) : SharedWithComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.BOTH_MARGIN))
    class Share : SharedWithComponent()
}
