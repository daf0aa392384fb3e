/*
 * Selects the notification audio player from an activity context as a plain one-argument function.
 */
package com.misaren.controller

import com.misaren.dependencyinjection.ActivityContext
import com.misaren.util.NotificationAudioPlayer

internal object NotificationAudioPlayerSelector : Function1<ActivityContext, NotificationAudioPlayer> {
  override fun invoke(p1: ActivityContext): NotificationAudioPlayer = p1.notificationAudioPlayer
}
