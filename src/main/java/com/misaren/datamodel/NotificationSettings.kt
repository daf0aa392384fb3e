/*
 * Pairs the push and email notification settings into one immutable value.
 */
package com.misaren.datamodel

data class NotificationSettings(val push: PushNotificationSettings, val email: EmailNotificationSettings)
