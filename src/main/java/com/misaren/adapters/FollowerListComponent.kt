/*
 * Defines the three follower-list row kinds: a follower row wraps one Subscription, and the
 * follower and ignored-requests rows carry a full-width bottom divider.
 */
package com.misaren.adapters

import com.misaren.datamodel.Subscription
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType

sealed class FollowerListComponent(val dividerDescriptor: DividerDescriptor? = null) {

    class Follower(val follower: Subscription) : FollowerListComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))
    /**
     * No divider descriptor is given, so dividerDescriptor is null for spinner rows.
     */
    class Spinner : FollowerListComponent()
    class IgnoredRequests : FollowerListComponent(DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL))
}
