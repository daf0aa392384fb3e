/*
 * Builds the notification settings screen as a list of settings components bound to the push and
 * email flags of an injected Settings object. It also adds a vacation-mode switch that pauses
 * emails, and a footer label whose text depends on the email status. initComponents creates the
 * relays, assigns the whole list to settingsComponents.current and then seeds the footer. The
 * switch callback refreshes the footer after each toggle, so the footer text follows emailStatus.
 */
package com.misaren.controller

import android.content.Context
import com.cloversites.echo.R
import com.misaren.adapters.SettingsComponent
import com.misaren.adapters.SettingsComponent.BooleanValue
import com.misaren.datamodel.Account
import com.misaren.datamodel.Settings
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.SettingsContext
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.current
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.span
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay

class SettingsReminderController : SettingsController<SettingsContext>() {

    override val title = "Notifications"

    /**
     * Every switch below reads and writes this one Settings instance, which comes from the
     * settings DI context returned by injectionContext.
     */
    private val settings: Settings by inject { settings }

    override fun injectionContext() = DIService.settingsContext()

    override fun initComponents(context: Context) {
        // Without an account, settingsComponents is left unchanged. The account is needed for the
        // address shown in the footer.
        val account = accountManager.account ?: return
        // The switch shows on for any status other than "active", so "failed" also appears as
        // paused. Turning it on only changes "active" to "paused", which leaves a "failed" status
        // in place so the footer keeps its warning. Turning it off always writes "active", which
        // clears either "paused" or "failed".
        val emailsPaused = settingSubject({ settings.emailStatus != "active" }, {
            if(it) {
                if(settings.emailStatus == "active") settings.emailStatus = "paused"
            } else {
                settings.emailStatus = "active"
            }
        })
        // The relay starts with no value. The label only gets text from the updateFooter call
        // after the list is assigned.
        val footerSubject = BehaviorRelay.create<CharSequence>()
        val feedNotifications = feedNotificationsSubject(context)
        settingsComponents.current = listOf(
                SettingsComponent.Header("Push Notifications", false),
                BooleanValue("Prayer Reminders", settingSubject(settings.notifications.push::prayerReminder), false),
                BooleanValue("New Shared Prayer", settingSubject(settings.notifications.push::newPrayerShare), false),
                BooleanValue("Added to Group", settingSubject(settings.notifications.push::addedToGroup), false),
                BooleanValue("Group Deleted", settingSubject(settings.notifications.push::groupDeleted), false),
                BooleanValue("New Group Prayer", settingSubject(settings.notifications.push::newGroupPrayer), false),
                BooleanValue("New Group Message", settingSubject(settings.notifications.push::newGroupComment), false),
                BooleanValue("New Group Prayer Comment", settingSubject(settings.notifications.push::newGroupPrayerComment), false),
                BooleanValue("Someone Prayed for Me", settingSubject(settings.notifications.push::prayedForShare), false),
                BooleanValue("Answered Prayer", settingSubject(settings.notifications.push::prayerAnswered), false),
                BooleanValue("Invited to a Feed", settingSubject(settings.notifications.push::feedInvitationOrApproval), false),
                BooleanValue("Reminders for Streaks and Goals", settingSubject(settings.notifications.push::streakAndGoal), false),
                SettingsComponent.Label(feedNotifications),
                SettingsComponent.Header("Emails"),
                BooleanValue("Prayer Reminders", settingSubject(settings.notifications.email::prayerReminder), false),
                BooleanValue("New Shared Prayer", settingSubject(settings.notifications.email::newPrayerShare), false),
                BooleanValue("Added to Group", settingSubject(settings.notifications.email::addedToGroup), false),
                BooleanValue("Group Deleted", settingSubject(settings.notifications.email::groupDeleted), false),
                BooleanValue("New Group Prayer", settingSubject(settings.notifications.email::newGroupPrayer), false),
                BooleanValue("Invited to a Feed", settingSubject(settings.notifications.email::feedInvitationOrApproval), false),
                SettingsComponent.Header("Vacation Mode"),
                BooleanValue("Pause Emails", emailsPaused, isSwitch = true) {
                    // This runs after the toggle has written emailStatus, so it picks the footer
                    // text for the new status. For example, switching on from "active" leads to
                    // the "paused" message.
                    updateFooter(footerSubject, settings, account, context)
                },
                SettingsComponent.Label(footerSubject))
        // Seeds the footer for the status that was loaded, before the user has touched the switch.
        updateFooter(footerSubject, settings, account, context)
    }

    private fun updateFooter(text: Relay<CharSequence>, settings: Settings, account: Account, context: Context) {
        // A relay replays only its latest value, so the label always shows the text from the most
        // recent call. Any status other than "paused" or "failed", including "active", falls to
        // the else branch. The "failed" text puts the account email in the medium font and wraps
        // the whole message in the failing-emails colour.
        when(settings.emailStatus) {
            "paused" -> text.accept("Your emails have been paused. To begin receiving email reminders again, toggle to off.")
            "failed" -> text.accept(span(Spans()
                    .appendSpans("Emails to ", Span.Font(context, R.font.brandon_text_regular_normal))
                    .appendSpans(account.email, Span.Font(context, R.font.brandon_text_medium_normal))
                    .appendSpans(" have been failing. Make sure your email address is correct and that Echo emails are not going to your spam folder.", Span.Font(context, R.font.brandon_text_regular_normal)),
                    Span.ColorResId(context, R.color.failing_emails_text)))
            else -> text.accept(Spans()
                    .appendSpans("You are set up to receive emails at ", Span.Font(context, R.font.brandon_text_regular_normal))
                    .appendSpans(account.email, Span.Font(context, R.font.brandon_text_medium_normal))
                    .appendSpans(". You can temporarily pause emails if you'd like ", Span.Font(context, R.font.brandon_text_regular_normal))
                    .appendSpans("(if you are on vacation, or won't be checking your email).", Span.Font(context, R.font.brandon_text_regular_italic)))
        }
    }

    /**
     * createDefault gives the label text right away. This relay is never updated again, so the
     * feed notice stays fixed for the life of the screen.
     */
    private fun feedNotificationsSubject(context: Context) = BehaviorRelay.createDefault<CharSequence>(Spans()
        .appendSpans("Feed Notifications:\n", Span.Font(context, R.font.brandon_text_medium_normal))
        .appendSpans("You can set notifications differently for each feed you follow. Go to any feed's home screen and tap the notification icon to adjust notification settings for that feed.", Span.Font(context, R.font.brandon_text_regular_normal)))
}
