/*
 * Creates, edits and removes a prayer reminder from a chosen date, time, repeat rule and prayer
 * target, and sends the result through the network service. The arguments set the mode: a
 * reminderId loads the reminder from the local database and offers done and remove, and a prayerId
 * fixes the target and hides its row. Pickers and loaders write the mutable fields reminderDate,
 * repeatType, reminderObject and its title, and the updateUIFor methods copy them into the views.
 * Create, update and delete each show a progress popup and close the screen on success.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.cloversites.echo.R
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.RepeatType
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.PrayerTable
import com.misaren.db.ReminderTable
import com.misaren.db.UserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerReminderBinding
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.getBlocking
import com.misaren.extensions.string
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.extensions.useCursorBlocking
import com.misaren.extensions.show
import com.misaren.extensions.isSameDay
import com.misaren.extensions.setMillisecond
import com.misaren.extensions.setSecond
import com.misaren.extensions.minute
import com.misaren.extensions.hourOfDay
import com.misaren.extensions.year
import com.misaren.extensions.month
import com.misaren.extensions.dayOfMonth
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.dayOfWeekOfMonth
import com.misaren.networking.NetworkService
import com.misaren.util.AccountManager
import com.misaren.util.ControllerArg
import com.misaren.util.NumberSuffixAppender
import com.misaren.util.OptEnumArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.span
import com.misaren.util.Style
import com.misaren.util.Theme
import com.misaren.widget.BottomButton
import com.misaren.widget.BottomButtonContainer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Both monthly repeat types share the every_month label; the subtitle tells them apart.
 */
internal fun RepeatType.title(context: Context): String =
        when(this) {
            RepeatType.NONE -> R.string.never
            RepeatType.DAILY -> R.string.every_day
            RepeatType.WEEKDAY -> R.string.every_weekday
            RepeatType.WEEKLY -> R.string.every_week
            RepeatType.MONTHLY_ON_DATE,
            RepeatType.MONTHLY_ON_DAY -> R.string.every_month
            RepeatType.YEARLY -> R.string.every_year
        }.let { context.getString(it) }

internal fun RepeatType.subtitle(context: Context, calendar: Calendar): String? {
        // Day of month without padding, passed through NumberSuffixAppender; only the
        // monthly-on-date and yearly cases use it.
        val formattedDate = NumberSuffixAppender.getFormattedNumber(SimpleDateFormat("d", Locale.US).format(calendar.time))

        return when(this) {
            // A null subtitle makes the repeat dialog show the title alone.
            RepeatType.NONE,
            RepeatType.DAILY,
            RepeatType.WEEKDAY -> null
            RepeatType.WEEKLY -> context.getString(R.string.on_parens_plural, SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.time))
            RepeatType.MONTHLY_ON_DATE -> context.getString(R.string.on_the_parens, formattedDate)
            // Unlike the other cases, this text is built by hand rather than from a string
            // resource, using the weekday's position within the month from dayOfWeekOfMonth.
            RepeatType.MONTHLY_ON_DAY -> "(" + NumberSuffixAppender.getFormattedNumber(calendar.dayOfWeekOfMonth) + " " + SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.time) + ")"
            RepeatType.YEARLY -> context.getString(R.string.on_parens, SimpleDateFormat("MMM", Locale.US).format(calendar.time) + " " + formattedDate)
        }
    }

class ReminderController : BaseInjectedController<ControllerReminderBinding>(), SelectPrayerListener {

    override val layoutResId = R.layout.controller_reminder
    override val title = "Reminder"

    // Args
    private var reminderId: Long? by ControllerArg()
    /**
     * A non-null prayerId fixes the target to that prayer in onContextAvailable, and a non-null
     * reminderId selects edit mode.
     */
    private var prayerId: Long? by ControllerArg()
    /**
     * Parsed back with Style.valueOf; a null style falls back to the DarkGreen theme.
     */
    private var preferredStyle: Style? by ControllerArg(OptEnumArgSerializer(Style::valueOf))

    // Data
    override var menuResId: Int = 0
    /**
     * The reminder being edited, filled by setReminder from the local database; it is null while
     * creating and before the payload arrives.
     */
    private var reminder: Reminder? = null
    /**
     * The reminder's target; a null value and the Account selection both map to the user's own
     * account in reminderData.
     */
    private var reminderObject: SelectPrayerSelection? = null
    /**
     * Display text for reminderObject; null means it still has to be loaded, which onAttach
     * checks.
     */
    var reminderObjectTitle: CharSequence? = null
    private var showPrayerSelectionRow = true
    private var repeatType = RepeatType.NONE

    /**
     * Shared by both pickers and the repeat dialog; ensureValidReminderDate stops it lying in the
     * past whenever the date display refreshes.
     */
    var reminderDate: Calendar

    // Services
    private val networkService: NetworkService by inject { networkService }
    private val accountManager: AccountManager by inject { accountManager }
    private val db: StorIOSQLite by inject { db }



    /**
     * Starts from now, and ensureValidReminderDate moves it to a rounded time about an hour ahead
     * if it already counts as past.
     */
    init {
        this.reminderDate = Calendar.getInstance()
        ensureValidReminderDate()
    }

    private fun onRepeatingClicked() {
        // Does nothing before the view exists, because the labels need a context.
        val ctx = views?.context ?: return
        val titleFactory: (RepeatType) -> CharSequence = { repeatType: RepeatType ->
            val repeatSub = repeatType.subtitle(ctx, reminderDate)
            if (repeatSub == null) repeatType.title(ctx)
            else {
                // Example: for WEEKLY the row shows the every_week title followed by an italic,
                // size-15 weekday subtitle taken from the current reminderDate.
                Spans(repeatType.title(ctx)).appendSpans(" ").appendSpans(repeatSub, Span.Font(ctx, R.font.brandon_text_regular_italic), Span.TextSize(ctx, 15f))
            }
        }
        // The clicked index maps straight back to an enum value because the items list is built
        // from this array in the same order.
        val types = RepeatType.values()
        MaterialDialog.Builder(ctx)
            .title(R.string.repeating)
            .items(*types.map { titleFactory(it) }.toTypedArray())
            .itemsCallback { _, _, which: Int, _ ->
                repeatType = types[which]
                updateUIForRepeatType()
            }
            .negativeText(R.string.cancel)
            .show()


    }

    // Lifecycle

    fun createReminder() {
        val settings = accountManager.settings ?: return
        // On the first attempt the flag is set before the walkthrough shows. Each of its three
        // buttons saves a notification choice and calls createReminder again, which then skips
        // this block. Closing the popup without choosing still leaves the flag set.
        if (!settings.hasSeenRemindersWalkthough) {
            settings.hasSeenRemindersWalkthough = true

            val ctx = views?.context ?: return

            // Show walkthrough
            var popupAlert: PopupAlertController? = null
            // popupAlert is declared first so the button callbacks can refer to it and dismiss it.
            popupAlert = PopupAlertController()
                .setIcon(R.drawable.ic_first_notification)
                .setTitle(Spans("You’re about to set your first prayer reminder!", Span.Font(ctx, R.font.brandon_text_regular), Span.TextSize(ctx, 22.5f)))
                .setDetail(Spans("How do you want to receive notifications?", Span.Font(ctx, R.font.brandon_text_light_italic), Span.TextSize(ctx, 16f)))
                .setButtons(PopupAlertController.Button("PUSH NOTIFICATIONS", true) { setupReminders(false, true, popupAlert); createReminder() },
                    PopupAlertController.Button("EMAIL REMINDERS", true) { setupReminders(true, false, popupAlert); createReminder() },
                    PopupAlertController.Button("BOTH", true) { setupReminders(true, true, popupAlert); createReminder() })
                .present(popupRouter)

            return
        }

        // Target id, tag and type come from the current selection; see reminderData.
        val (objectId, tag, objectType) = reminderData()

        // Begin creating reminder
        val progressController = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)

        // AutoDispose ties the request to the controller's scope. Success dismisses the progress
        // popup and leaves the screen, and failure hands the error to the popup.
        networkService.createReminder(reminderDate.time, repeatType, objectId, objectType, tag)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                progressController.dismiss()
                router.popController(this)
            }, { error ->
                progressController.setError(activity, error).transform()
            })
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // A fetch is needed when an edit was requested but the reminder is not in the database
        // yet, or when a target exists without a title.
        if ((reminderId != null && reminder == null) || (reminderObject != null && reminderObjectTitle == null)) {
            var result: Single<Unit>
            // If a payload fetch is already running, this waits for isFetchingPayload to turn
            // false instead of starting a second fetch; either way the result is only a completion
            // signal.
            if (networkService.isFetchingPayload.current) {
                result = networkService.isFetchingPayload.filter { !it }.map { Unit }.firstOrError()
            } else {
                result = networkService.fetchPayload().map { Unit }
            }

            val progressController = PopupAlertController()
                .setIsProgressHud(true)
                .present(popupRouter)
            // The progress popup closes after success or error. Errors are ignored, so the lookup
            // below runs only after the wait succeeds.
            result.observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { progressController.dismiss() }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribeIgnoringErrors {
                    if (reminderId != null && reminder == null) {
                        setReminder(db.getBlocking(Reminder::class.java, ReminderTable.externalIdQuery(reminderId!!)))
                        // If the reminder is still missing after a full fetch, it is gone, so the
                        // screen reports the content as unavailable and closes.
                        if (reminder == null) {
                            PopupAlertController.handleContentUnavailable(null, popupRouter)
                            router.popController(this)
                        }
                    }
                    loadReminderObjectTitle()
                }
        }
    }

    fun updateReminder() {
        val data = reminderData()
        // Keeps the reminder's other fields and replaces the target, time and repeat rule; with no
        // loaded reminder it throws instead of sending anything.
        val reminder = this.reminder?.copy(objectId = data.first, tag = data.second, objectType = data.third, reminderAt = reminderDate.time, repeatType = repeatType)
            ?: throw IllegalStateException("Update reminder called with no reminders!")

        val progressController = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)
        networkService.updateReminder(reminder)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                progressController.dismiss()
                router.popController(this)
            }, { error ->
                progressController.setError(activity, error).transform()
            })
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // Config
        theme.current = Theme.forStyle(preferredStyle, true) ?: Theme.DarkGreen(true)

        // Setting reminderObject here, before setReminder runs, gives a fixed prayer priority over
        // the stored reminder's target.
        showPrayerSelectionRow = prayerId == null

        if (prayerId != null) {
            reminderObject = SelectPrayerSelection.Prayer(prayerId!!)
        }

        // The menu chosen here decides which action onOptionsItemSelected runs: create for a new
        // reminder, done for an edit.
        menuResId = if (reminderId == null) R.menu.create_reminder else R.menu.done
        if (reminderId != null && reminder == null) {
            // Blocking database read on the calling thread; before the payload arrives this may
            // give null, and onAttach retries after fetching.
            setReminder(db.getBlocking(Reminder::class.java, ReminderTable.externalIdQuery(reminderId!!)))
        }
        if (reminderObjectTitle == null) {
            loadReminderObjectTitle()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.create_reminder -> {
                createReminder(); true
            }
            R.id.done -> {
                updateReminder(); true
            }
            else -> false
        }
    }

    // Helpers
    private fun setReminder(reminder: Reminder?) {
        // Null is still stored, so onAttach can detect the missing reminder.
        this.reminder = reminder

        if (reminder == null) return

        // Uses the next occurrence after now. If none lies ahead, reminderAt is used, and a past
        // value there is then replaced by updateUIForDate's validity check.
        val date = reminder.upcomingOccurrences.firstOrNull { it.after(Date()) } ?: reminder.reminderAt
        this.reminderDate.time = date
        this.repeatType = reminder.repeatType
        updateUIForDate()
        updateUIForRepeatType()

        // An existing target, such as one fixed by prayerId, is never overwritten.
        if (reminderObject == null) {
            reminderObject = when (reminder.objectType) {
                ObjectType.TAG -> SelectPrayerSelection.Tag(reminder.tag!!)
                ObjectType.GROUP -> SelectPrayerSelection.Group(reminder.objectId!!)
                ObjectType.FEED -> SelectPrayerSelection.Feed(reminder.objectId!!)
                ObjectType.PRAYER -> SelectPrayerSelection.Prayer(reminder.objectId!!)
                else -> {
                    // A user-type reminder that points at the signed-in account shows as the
                    // Account selection, the reverse of reminderData's fallback.
                    if (reminder.objectId != null && reminder.objectId != accountManager.account?.id) {
                        SelectPrayerSelection.User(reminder.objectId)
                    } else {
                        SelectPrayerSelection.Account()
                    }
                }
            }
        }
    }

    private fun loadReminderObjectTitle() {
        // Cleared first so that, if there is no activity yet, the null title makes onAttach try
        // again.
        reminderObjectTitle = null

        val activity = activity ?: return

        when (val obj = reminderObject) {
            is SelectPrayerSelection.Prayer -> {
                db.useCursorBlocking(PrayerTable.externalIdQuery(obj.id)) { cursor ->
                    reminderObjectTitle = cursor.string(PrayerTable.TITLE)
                }
            }

            is SelectPrayerSelection.Group -> {
                db.useCursorBlocking(GroupTable.externalIdQuery(obj.id)) { cursor ->
                    val fromText = activity.getString(R.string.from_paren, cursor.string(GroupTable.NAME))
                    // Group, feed and user targets all read as the all_prayers_cap text followed
                    // by an italic from_paren label with the source name.
                    reminderObjectTitle = Spans(activity.getString(R.string.all_prayers_cap)).appendSpans(" ")
                        .appendSpans(fromText.span(Span.Font(activity, R.font.brandon_text_regular_italic)))
                }
            }

            is SelectPrayerSelection.Feed -> {
                db.useCursorBlocking(FeedTable.externalIdQuery(obj.id)) { cursor ->
                    val fromText = activity.getString(R.string.from_paren, cursor.string(FeedTable.TITLE))
                    reminderObjectTitle = Spans(activity.getString(R.string.all_prayers_cap)).appendSpans(" ")
                        .appendSpans(fromText.span(Span.Font(activity, R.font.brandon_text_regular_italic)))
                }
            }

            is SelectPrayerSelection.User -> {
                val user: User? = db.getBlocking(User::class.java, UserTable.externalIdQuery(obj.id))
                val fromText = activity.getString(R.string.from_paren, user?.displayName())
                reminderObjectTitle = Spans(activity.getString(R.string.all_prayers_cap)).appendSpans(" ")
                    .appendSpans(fromText.span(Span.Font(activity, R.font.brandon_text_regular_italic)))
            }

            is SelectPrayerSelection.Tag -> {
                reminderObjectTitle =  obj.tag
            }

            else -> {
                // Account and null selections both land here.
                val randomText = activity.getString(R.string.at_random_paren)
                reminderObjectTitle = Spans(activity.getString(R.string.any_prayer_cap)).appendSpans(" ")
                    .appendSpans(randomText.span(Span.Font(activity, R.font.brandon_text_regular_italic)))
            }
        }

        updateUIForWhatToPrayFor()
    }

    fun reminderData(): Triple<Long?, String?, ObjectType> {
        // Returns the object id, tag and type; only tags send a tag and no id. Example: Group(42)
        // gives (42, null, GROUP), while no selection gives (account id, null, USER).
        return when (val obj = reminderObject) {
            is SelectPrayerSelection.Tag -> Triple(null, obj.tag, ObjectType.TAG)
            is SelectPrayerSelection.Group -> Triple(obj.id, null, ObjectType.GROUP)
            is SelectPrayerSelection.Feed -> Triple(obj.id, null, ObjectType.FEED)
            is SelectPrayerSelection.User -> Triple(obj.id, null, ObjectType.USER)
            is SelectPrayerSelection.Prayer -> Triple(obj.id, null, ObjectType.PRAYER)
            else -> Triple(accountManager.account?.id, null, ObjectType.USER)
        }
    }

    private fun getDateRoundedUpToNearest5Minutes(date: Date): Calendar {
        val ret = GregorianCalendar()
        ret.time = date
        ret.setMillisecond(0)
        ret.setSecond(0)
        val minutes = ret.minute
        // Adds 5 minus the remainder, so a time already on a multiple of five still moves: 10:12
        // becomes 10:15, 10:15 becomes 10:20, and 10:58 sets minute 60.
        ret.minute = minutes + (5 - (minutes % 5))
        return ret
    }

    // View Lifecycle
    override fun onViewCreated(view: View, views: ControllerReminderBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // Buttons
        views.btnNextReminderTime.setOnClickListener { onReminderTimeClicked() }
        views.btnNextReminderDate.setOnClickListener { onReminderDateClicked() }
        views.btnRepeating.setOnClickListener { onRepeatingClicked() }

        // Only an existing reminder gets the remove button. For a new one the bottom bar is hidden
        // and the scroll view's bottom padding drops to 0.
        if (reminderId != null) {
            views.bottomButtonLayout.setButtons (BottomButtonContainer.Distribution.FILL_LARGEST, null, BottomButton(view.context, BottomButton.Position.ALONE, R.drawable.ic_remove_delete_x, R.string.remove_reminder_cap) { removeReminder() })
        } else {
            views.bottomButtonLayout.visibility = View.GONE
            views.scrollView.setPadding(views.scrollView.paddingLeft, views.scrollView.paddingTop, views.scrollView.paddingRight, 0)
        }

        if (showPrayerSelectionRow) {
            views.btnWhatToPrayFor.setOnClickListener { onWhatToPrayForClicked() }
        } else {
            views.tvWhatToPrayForLabel.visibility = View.GONE
            views.btnWhatToPrayFor.visibility = View.GONE
            views.dividerWhatToPrayFor.visibility = View.GONE
        }

        // Data may have loaded before the view existed, when the updateUIFor calls did nothing, so
        // all three displays are refreshed here.
        updateUIForDate()
        updateUIForRepeatType()
        updateUIForWhatToPrayFor()
    }

    override fun onPrayersSelected(selectedObjects: List<SelectPrayerSelection>) {
        // Only the first selection is kept. An empty list clears the target, which then gets the
        // any_prayer_cap label and is sent for the user's own account.
        this.reminderObject = selectedObjects.firstOrNull()
        loadReminderObjectTitle()
        updateUIForWhatToPrayFor()
    }

    // UI
    private fun updateUIForDate() {
        // Validation runs before formatting, so the buttons never show a past moment.
        ensureValidReminderDate()
        views?.btnNextReminderDate?.text = SimpleDateFormat("MM/d/yyyy", Locale.US).format(reminderDate.time)
        views?.btnNextReminderTime?.text = SimpleDateFormat("h:mm a", Locale.US).format(reminderDate.time)
    }

    private fun updateUIForRepeatType() {
        val views = views ?: return
        views.btnRepeating.text = repeatType.title(views.context)
    }

    private fun updateUIForWhatToPrayFor() {
        views?.btnWhatToPrayFor?.text = reminderObjectTitle
    }

    private fun ensureValidReminderDate() {
        // Example: if now is 14:07, a past date becomes 15:07, rounded up to 15:10 with seconds
        // cleared.
        if (reminderDate.time.before(Date())) {
            reminderDate.time = getDateRoundedUpToNearest5Minutes(Date(System.currentTimeMillis() + 60 * 60 * 1000)).time
        }
    }

    private fun onReminderTimeClicked() {
        val activity = activity ?: return
        val now = getDateRoundedUpToNearest5Minutes(Date())
        // On the reminder's current day, the earliest time allowed is now rounded up to five
        // minutes; on other days any time from midnight is allowed.
        val minTime = if (reminderDate.isSameDay(now)) {
            Timepoint(
                now.hourOfDay,
                now.minute
            )
        } else {
            Timepoint(0, 0)
        }
        // The trailing false asks for 12-hour mode, matching the h:mm a label.
        TimePickerDialog.newInstance(TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute, _ ->
            reminderDate.hourOfDay = hourOfDay
            reminderDate.minute = minute
            // If the chosen time is still past, updateUIForDate replaces it with the default about
            // an hour ahead.
            updateUIForDate()
        }, reminderDate.hourOfDay, reminderDate.minute, false)
            .apply {
                this.setMinTime(minTime)
                show((activity as FragmentActivity).supportFragmentManager, "")
            }
    }

    private fun onReminderDateClicked() {
        val activity = activity ?: return
        DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            reminderDate.year = year
            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the time
            // of day is kept.
            reminderDate.month = monthOfYear
            reminderDate.dayOfMonth = dayOfMonth
            updateUIForDate()
        }, reminderDate.year, reminderDate.month, reminderDate.dayOfMonth).apply {
            // Days before today can't be picked; choosing today with an earlier time is corrected
            // by updateUIForDate.
            this.minDate = getDateRoundedUpToNearest5Minutes(Date())
            show((activity as FragmentActivity).supportFragmentManager, "")

        }
    }

    private fun onWhatToPrayForClicked() {
        navigatorFactory.reminderSelectPrayerNavigator(this).push(PushHandler())
    }

    private fun removeReminder() {
        val views = views ?: return
        // Removal needs a loaded reminder. The remove button deletes it on the server and closes
        // the screen, and cancel has no action.
        val reminder = reminder ?: return
        BottomSheetDialog(views.context).show(R.string.remove_reminder_cap,
            BottomSheetDialogButton(views.context.getString(R.string.remove), R.drawable.ic_delete_black_24dp) {
                val progressController = PopupAlertController()
                    .setIsProgressHud(true)
                    .present(popupRouter)
                networkService.deleteReminder(reminder.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe({
                        progressController.dismiss()
                        router.popController(this)
                    }, { error ->
                        progressController.setError(activity, error).transform()
                    })
            },
            BottomSheetDialogButton(views.context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null)
        )
    }

    private fun setupReminders(email: Boolean, push: Boolean, popupAlert: PopupAlertController?) {
        popupAlert?.dismiss()
        val settings = accountManager.settings ?: return
        settings.hasSeenRemindersWalkthough = true
        // The email choice applies to all four email notification kinds, while push changes only
        // the prayer reminder setting.
        settings.notifications.email.run {
            prayerReminder = email
            newPrayerShare = email
            addedToGroup = email
            newGroupPrayer = email
        }
        settings.notifications.push.run {
            prayerReminder = push
        }
        // The settings update is sent without waiting for or reporting its result.
        networkService.updateSettings(settings).subscribeIgnoringErrors()
    }

    companion object {
        /**
         * All three arguments may be null; a null reminderId creates a new reminder, and a null
         * style uses the default theme.
         */
        fun instance(prayerId: Long?, reminderId: Long?, style: Style?): ReminderController {
            return ReminderController().apply {
                this.prayerId = prayerId
                this.reminderId = reminderId
                this.preferredStyle = style
            }
        }
    }
}
