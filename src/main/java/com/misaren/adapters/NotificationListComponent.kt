/*
 * Notification list row types: a group of feed requests, one invitations entry, and notifications
 * with an initial display time.
 */
package com.misaren.adapters

import com.misaren.datamodel.Feed

sealed class NotificationListComponent {
    class FeedRequests(val feeds: List<Feed>) : NotificationListComponent()
    object FeedInvitations : NotificationListComponent()
    class Notification(val notification: com.misaren.datamodel.Notification, val initialDisplayTime: Long) : NotificationListComponent()
}
