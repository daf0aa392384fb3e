/*
 * Function object returning the notification audio player held by a given ActivityContext, via
 * delegation.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.util.NotificationAudioPlayer

private object PrayNowControllerNotificationAudioPlayer : (ActivityContext) -> NotificationAudioPlayer by { activityContext ->
    activityContext.notificationAudioPlayer
}
