/*
 * Builds the prayer timer settings screen from the stored settings: a row for the finished
 * notification sound and an advance-automatically toggle, plus two more rows only while advancing
 * automatically is on. Changing the toggle calls initComponents again, so the list is rebuilt with
 * or without those rows. The duration row shows a label looked up in prayerTimerTitles and opens a
 * single-choice dialog that writes the chosen seconds back into the relay the row displays. Each
 * sound row opens the notification settings screen, passing true for the next-prayer sound and
 * false for the finished sound.
 */
package com.misaren.controller

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.misaren.adapters.SettingsComponent
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsContext
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.current
import com.misaren.util.PushHandler
import com.jakewharton.rxrelay2.BehaviorRelay

class SettingsPrayerTimerController : SettingsController<SettingsContext>() {

    override val title = "Prayer Timer"

    private val settings by inject { settings }

    /**
     * Durations in seconds paired with their labels, in the order the dialog lists them, so a
     * dialog index maps straight back to an entry here.
     */
    private val prayerTimerTitles = listOf(
            10 to "10 seconds",
            20 to "20 seconds",
            30 to "30 seconds",
            45 to "45 seconds",
            60 to "60 seconds",
            90 to "90 seconds",
            120 to "2 minutes",
            180 to "3 minutes",
            240 to "4 minutes",
            300 to "5 minutes",
            600 to "10 minutes",
            900 to "15 minutes",
            1200 to "20 minutes",
            1800 to "30 minutes",
            3600 to "1 hour"
    )

    override fun injectionContext() = DIService.settingsContext()

    override fun initComponents(context: Context) {
        // Held in a local so the duration row and its dialog share one relay; a choice made in the
        // dialog changes the title the row shows.
        val howLongPerPrayer = settingSubject(settings::howLongPerPrayer)
        // The sound rows get a relay seeded with the current setting when the list is built rather
        // than a settingSubject, so they show the value as of the last rebuild.
        settingsComponents.current = listOf(
                SettingsComponent.MappedTextValue("Timer Finished Notification",
                        BehaviorRelay.createDefault(settings.finishedPrayingNotificationSound),
                        { (it as String).capitalize() },
                        { navigatorFactory.settingsNotificationNavigator(false).push(PushHandler()) }),

                SettingsComponent.BooleanValue("Advance Automatically",
                        settingSubject(settings::advanceAutomatically),
                        true,
                        { initComponents(context) })
        ) + if (settings.advanceAutomatically) {
            listOf(
                    SettingsComponent.MappedTextValue("How Long Per Prayer?",
                            howLongPerPrayer,
                            { intervalTitle(it as Int) },
                            { onHowLongPerPrayerClicked(howLongPerPrayer) }),

                    SettingsComponent.MappedTextValue("Next Prayer Notification",
                            BehaviorRelay.createDefault(settings.nextPrayerNotificationSound),
                            { (it as String).capitalize() },
                            { navigatorFactory.settingsNotificationNavigator(true).push(PushHandler()) })
            )
        } else {
            listOf()
        }
    }

    private fun onHowLongPerPrayerClicked(subject: BehaviorRelay<Int>) {
        // The dialog needs an Activity, so nothing is shown while the controller has none.
        activity ?: return
        // indexOfFirst gives -1 when the stored duration is not in the list, for example 75, and
        // the dialog then opens with no item preselected.
        val checkedIndex = prayerTimerTitles
                .indexOfFirst { it.first == settings.howLongPerPrayer }
        MaterialDialog.Builder(activity!!)
                .title("How Long Per Prayer?")
                .items(prayerTimerTitles.map { it.second })
                .itemsCallbackSingleChoice(checkedIndex) { _, _, which, _ ->
                    subject.current = prayerTimerTitles[which].first
                    // Returning true lets the dialog accept the selection.
                    true
                }
                .negativeText("Cancel")
                .show()
    }

    /**
     * Maps seconds to a label, for example 120 gives "2 minutes"; a value matching no entry makes
     * first throw NoSuchElementException.
     */
    private fun intervalTitle(time: Int) =
            prayerTimerTitles.first { it.first == time }.second

}
