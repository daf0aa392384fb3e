/*
 * Settings screen for one of two notifications, chosen by the isForNextPrayerNotification argument
 * that instance sets. initComponents reads the matching vibrate property and stored sound from
 * settings, then lists a vibrate toggle and one checkable row per sound name. Picking a sound
 * stores it lowercased, plays it, and reruns initComponents so the check mark moves to the new
 * choice. Detaching stops any sound still playing.
 */
package com.misaren.controller

import android.content.Context
import android.view.View
import com.misaren.adapters.SettingsComponent
import com.misaren.datamodel.Settings
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsContext
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.current
import com.misaren.util.ControllerArg
import com.misaren.util.NotificationAudioPlayer

class SettingsNotificationController : SettingsController<SettingsContext>() {

  private var isForNextPrayerNotification by ControllerArg<Boolean>()

  override var title by ControllerArg<String>()

  private val notificationAudioPlayer: NotificationAudioPlayer by inject { notificationAudioPlayer }
  private val settings: Settings by inject { settings }

  override fun injectionContext(): SettingsContext? = DIService.settingsContext()

  override fun initComponents(context: Context) {
    // Passing the property reference means toggling the row writes straight back to the chosen
    // settings property.
    val vibrateSetting = settingSubject(
      if (isForNextPrayerNotification) settings::nextPrayerNotificationVibrate else settings::finishedPrayingNotificationVibrate
    )

    // Read once per build, which is why the click handler rebuilds the list after changing it.
    val soundSetting = if (isForNextPrayerNotification) settings.nextPrayerNotificationSound else settings.finishedPrayingNotificationSound
    val availableSounds = if (isForNextPrayerNotification) NEXT_SOUNDS else FINISHED_SOUNDS

    val components = mutableListOf<SettingsComponent>().apply {
      add(SettingsComponent.Header(value = "Vibration", false))
      add(SettingsComponent.BooleanValue(title = "Vibrate?", value = vibrateSetting, true))

      add(SettingsComponent.Header(value = "Sound"))
      // Stored names are lowercase while these are capitalized, hence the case-insensitive check:
      // a stored "hymn" checks the "Hymn" row.
      availableSounds.forEach { sound ->
        add(
          SettingsComponent.CheckValue(
            title = sound,
            checked = soundSetting.equals(sound, ignoreCase = true),
            clickListener = {
              if (isForNextPrayerNotification) settings.nextPrayerNotificationSound = sound.toLowerCase()
              else settings.finishedPrayingNotificationSound = sound.toLowerCase()

              notificationAudioPlayer.playSound(isForNextPrayerNotification, sound.toLowerCase())
              initComponents(context)
            }
          )
        )
      }
    }

    settingsComponents.current = components
  }

  override fun onDetach(view: View) {
    super.onDetach(view)
    // Stops a sound started by a row click.
    notificationAudioPlayer.stopSound()
  }

  companion object {
    /**
     * Display names; the lowercased form is what gets stored and played.
     */
    private val FINISHED_SOUNDS = arrayOf("None", "Open", "Contour", "Sweet", "Cutaway", "Resolve", "Low", "Vintage", "Wind", "Amen", "Hymn", "Pulse", "Pluck", "Thanks")

    private val NEXT_SOUNDS = arrayOf("None", "Mezzo", "Mode", "Harmony", "Simple", "Meta", "Hello", "Light", "Vibe", "Strum", "Resonate", "Air", "Window", "Next", "Thin")

    /**
     * The title follows the same flag, so true gives "Next Prayer Notification".
     */
    fun instance(isForNextPrayerNotification: Boolean) = SettingsNotificationController().apply {
      this.isForNextPrayerNotification = isForNextPrayerNotification
      this.title = if (isForNextPrayerNotification) {
        "Next Prayer Notification"
      } else {
        "Timer Finished Notification"
      }
    }
  }

}
