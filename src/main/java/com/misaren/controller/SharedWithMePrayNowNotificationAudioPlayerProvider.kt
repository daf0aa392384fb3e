/*
 * Returns the notification audio player held by an activity context, as a plain function object.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.util.NotificationAudioPlayer

internal object SharedWithMePrayNowNotificationAudioPlayerProvider : (ActivityContext) -> NotificationAudioPlayer {
    override fun invoke(activityContext: ActivityContext) = activityContext.notificationAudioPlayer
}
