/*
 * Builds a screen showing the user's prayer streak, weekly prayer-minute goal and activity stats,
 * in a loaded, loading, error or locked subscriber-only state. onViewCreated fills in what comes
 * from the cached account (name, week icons, streak text) and wires the buttons. Each time the
 * screen comes to the foreground, loadDataIfNeeded picks a state from the cached fields
 * subscribed, userActivity and needsWaitOnLogPrayer, or fetches stats from the network. Every
 * state change goes through transitionViews, which either swaps visibility at once or fades one
 * list of views out and another in over two chained 260 ms animator sets, tracked in
 * transitionAnimation so that a new transition first finishes the running one. A scroll listener
 * fades in the toolbar color and elevation, and starts the weekly goal circle animation once the
 * circle scrolls into view.
 */
package com.misaren.controller

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.transition.TransitionManager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.cloversites.echo.R
import com.misaren.datamodel.Streak
import com.misaren.datamodel.StreakRange
import com.misaren.datamodel.UserActivity
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerStreaksBinding
import com.misaren.extensions.BottomSheetDialogButton
import com.misaren.extensions.addEndListener
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.gone
import com.misaren.extensions.show
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.util.ApiException
import com.misaren.util.FadeHandler
import com.misaren.util.ModalHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.misaren.util.ToolbarDrawable
import com.misaren.util.ToolbarStyle
import com.misaren.widget.MyStatsSection
import com.misaren.widget.StreakSubsection
import com.misaren.widget.StreaksCircleView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.uber.autodispose.AutoDispose

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

/**
 * Acts as a PrayNowListener so the pray-now screen it opens can report back when it closes and
 * after prayers are logged, which drives needsWaitOnLogPrayer and a reload.
 */
class StreaksController : BaseInjectedController<ControllerStreaksBinding>(), PrayNowListener {

    companion object {
        /**
         * Takes no arguments; all state is built up after the view is created.
         */
        fun instance() = StreaksController()
    }

    // INJECTION

    override val layoutResId = R.layout.controller_streaks
    /**
     * Inflates the settings menu whose item is handled in onOptionsItemSelected.
     */
    override val menuResId: Int? = R.menu.settings

    private val toolbarDrawable by inject { toolbarDrawable }

    private val accountManager by inject { accountManager }
    private val networkService by inject { networkService }

    // VIEW STATE

    private val barColor by lazy(LazyThreadSafetyMode.NONE) { ToolbarDrawable.BarColor(ContextCompat.getColor(activity!!, R.color.toolbar_green)) }
    /**
     * Unscaled elevation from 0 to 4, written by HeaderAlphaScrollListener and read by the theme's
     * style lambda. barColor above needs an attached activity on first use and, being an
     * unsynchronized lazy, is meant for main-thread use only.
     */
    private var barElevation: Float = 0f

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // The lambda reads barColor and barElevation each time it is called rather than now, so
        // every call sees the values last written by the scroll listener.
        theme.current = Theme.Green(false) {
            ToolbarStyle(barColor.currentColor, barElevation, false)
        }
    }

    /**
     * Animator set of the transition currently running, or null when none; transitionViews ends it
     * before starting another so two transitions never fight over the same views' alpha.
     */
    private var transitionAnimation: Animator? = null
    /**
     * True while transitionAnimation is the hide step; ending that step starts the show step,
     * which transitionViews then has to end as well.
     */
    private var transitionAnimationOnStep1 = true

    // VIEW

    override fun onViewCreated(view: View, views: ControllerStreaksBinding, savedViewState: Bundle?) {
        // Fills everything that depends only on the cached account and streak, then wires the
        // buttons and spinner; network data arrives later through loadDataIfNeeded.
        super.onViewCreated(view, views, savedViewState)

        val currentStreak = accountManager.currentStreak
        // The StreakRange supplies the icons and text color for this streak length, used for the
        // week icons, the large icon and the count text.
        val streakRange = StreakRange.from(currentStreak)

        // Both cards animate their own size as children hide or show, while transitionViews
        // handles the fades.
        views.cardStreak.setupLayoutTransition()
        views.cardWeeklyGoal.setupLayoutTransition()

        // Each scroll updates the toolbar fade and may start the goal circle animation once the
        // circle is on screen.
        views.scrollView.setOnScrollChangeListener(HeaderAlphaScrollListener(views.scrollView.context.resources.displayMetrics) {
            animateCircleViewIfVisible(views)
        })

        views.tvName.text = "${accountManager.account?.firstName} ${accountManager.account?.lastName}"
        // Shows the year the account was created, falling back to the current year when the
        // account or its date is missing.
        views.tvMember.text = Spans()
            .appendSpans("Member Since ",
                Span.Font(views.context, R.font.brandon_text_light_italic))
            .appendSpans(SimpleDateFormat("yyyy", Locale.US).format(accountManager.account?.createdAt ?: Date()),
                Span.Font(views.context, R.font.brandon_text_medium_italic))

        // DAY_OF_WEEK counts from Sunday = 1, so todayIndex matches the icon list that starts with
        // Sunday at index 0.
        val todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        // The streak's days counted back from today: on Wednesday (index 3), a streak of 2 gives
        // 2..3 and fills Tuesday and Wednesday, a streak of 10 gives -6..3 and fills Sunday
        // through Wednesday, and a streak of 0 gives the empty range 4..3.
        val streakIndexRange = ((todayIndex - currentStreak + 1)..todayIndex)
        listOf(views.iconSunday, views.iconMonday, views.iconTuesday, views.iconWednesday, views.iconThursday,
            views.iconFriday, views.iconSaturday)
            .forEachIndexed { index, view ->
                if (index in streakIndexRange) {
                    view.setImageResource(streakRange.smallIconFilled)
                } else {
                    view.setImageResource(streakRange.smallIconEmpty)
                }
            }

        views.imgStreak.setImageResource(streakRange.largeIcon)
        views.tvDaysInARow.text = daysInARow(views.context, currentStreak, streakRange)
        // streakTagline may pick a different random line on the second call, but whether it
        // returns null depends only on the count, so the check and the assignment agree.
        if (streakTagline(currentStreak) != null) {
            views.tvTagline.text = streakTagline(currentStreak)
            views.tvTagline.visibility = View.VISIBLE
            // With a tagline below it, the count text drops its bottom padding; without one, it
            // takes 25dp so the card keeps its spacing.
            views.tvDaysInARow.setPadding(
                views.tvDaysInARow.paddingLeft,
                views.tvDaysInARow.paddingTop,
                views.tvDaysInARow.paddingRight,
                0
            )
        } else {
            views.tvTagline.visibility = View.GONE
            views.tvDaysInARow.setPadding(
                views.tvDaysInARow.paddingLeft,
                views.tvDaysInARow.paddingTop,
                views.tvDaysInARow.paddingRight,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, views.context.resources.displayMetrics).toInt()
            )
        }

        views.tvUnsubscribedDescription.text = Spans()
            .appendSpans(
                "Much of what we provide is free, but when you’re ready to go further, we offer a membership that unlocks extra features in the app: ",
                Span.Font(views.context, R.font.brandon_text_regular))
            .appendSpans(
                "Sharing prayer requests, Adding photos, Creating groups and feeds",
                Span.Font(views.context, R.font.brandon_text_medium))
            .appendSpans(
                ", and more.\n\nBecome a member today to unlock all of this, as well as Stats and a Weekly Prayer Goal.",
                Span.Font(views.context, R.font.brandon_text_regular))

        // All three buttons open the same upgrade screen as a modal.
        listOf(views.btnLearnMore, views.btnJoinEchoPlus1, views.btnJoinEchoPlus2).forEach { button ->
            button.setOnClickListener {
                val navigationController = navigatorFactory.echoPlusUpgradeNavigator()
                navigationController.push(ModalHandler())
            }
        }

        // This controller passes itself as the listener, so it hears when the pray-now screen
        // closes and when prayers are logged.
        views.btnPrayNow.setOnClickListener {
            val navigationController = navigatorFactory.prayNowNavigator(this, PrayNowController.Content.ALL)
            navigationController.push(FadeHandler())
        }

        // Editing shows the minute chooser; Set Goal sends the chosen value.
        views.btnEditGoal.setOnClickListener { setEditGoalMode(true, true) }
        views.btnSetGoal.setOnClickListener { setPrayerGoal() }

        // Retry from the error state fetches again, with an animated swap to the loading state.
        views.btnRetry.setOnClickListener { loadData(true) }

        // Spinner positions line up one to one with minutesOptions, which the item listener and
        // loadData both rely on.
        views.minutesSpinner.adapter = ArrayAdapter(views.context, R.layout.spinner_list_item, minutesOptions).also {
            it.setDropDownViewResource(R.layout.spinner_dropdown_item)
        }
        views.minutesSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedMinutes = minutesOptions[position]
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }


    /**
     * Only the settings item is handled here; every other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.settings -> {
                onSettingsClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun willBecomeForeground() {
        super.willBecomeForeground()

        // Picks a state each time the screen comes back, so cached data is shown without
        // refetching.
        loadDataIfNeeded()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The stats request is disposed by hand here; the goal request relies on AutoDispose
        // instead.
        loadDisposable?.dispose()
    }

    /**
     * Relies on the ViewGroup already having a LayoutTransition. Only CHANGING stays on, so the
     * container animates its bounds when children change, while appear and disappear animations
     * are off because transitionViews fades those views itself.
     */
    private fun ViewGroup.setupLayoutTransition() {
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING)
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
        layoutTransition.disableTransitionType(LayoutTransition.APPEARING)
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
    }

    /**
     * States are applied without animation, since the screen is just appearing.
     */
    private fun loadDataIfNeeded() {
        if (accountManager.isEchoPlusSubscriber()) {
            when {
                // A 403 seen earlier keeps the locked state even when the account reports a
                // subscription, so the request is not repeated.
                subscribed == false -> setUnsubscribedState(false)
                // After the pray-now screen closes, the loading state holds until
                // prayNowControllerHasLoggedPrayers reloads, so stale numbers are not shown.
                needsWaitOnLogPrayer -> setLoadingState(false)
                // Cached stats from an earlier load are redrawn without a request.
                userActivity != null -> setActivityContent(userActivity!!, false)
                else -> loadData(false)
            }
        } else {
            setUnsubscribedState(false)
        }
    }

    private fun loadData(animated: Boolean) {
        // Disposing the previous request first means only the latest response can change the
        // screen.
        loadDisposable?.dispose()
        loadDisposable = networkService.getUserStats()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ latestData ->
                val selectedMinutes = latestData.goal.weeklyGoal
                // The server's saved goal preselects the spinner. A value outside 5..300 in steps
                // of 5 gives index -1 and leaves the spinner as it is, yet still becomes
                // selectedMinutes.
                if (selectedMinutes != null) {
                    val optionsIndex = minutesOptions.indexOf(selectedMinutes)
                    if (optionsIndex >= 0) views?.minutesSpinner?.setSelection(optionsIndex)
                    this.selectedMinutes = selectedMinutes
                }
                setActivityContent(latestData, true)
            }, { e ->
                if (e is ApiException && e.statusCode == 403) {
                    // A 403 from the stats call means no subscription, so the locked state is
                    // shown; any other error shows Retry.
                    setUnsubscribedState(true)
                } else {
                    setErrorState()
                }
            })

        // Results are delivered through the main-thread scheduler, which posts them, so this
        // loading state is applied before any result or error state.
        setLoadingState(animated)
    }

    /**
     * Hides everything except the streak header and shows the loading indicator, whose animation
     * starts between the fade-out and the fade-in.
     */
    private fun setLoadingState(animated: Boolean) {
        val views = views ?: return

        transitionViews(
            animated,
            views.cardStreak,
            gone = listOf(views.tvError, views.btnRetry, views.cardUnsubscribed, views.cardWeeklyGoal,
                views.cardMyStats, views.longestStreakSubsection, views.perfectWeeksSubsection),
            visible = listOf(views.loadingIndicator),
            between = {
                views.loadingIndicator.startAnimation()
            })
    }

    /**
     * Always animated, since it only ever follows a request; the indicator stops between the two
     * fade steps.
     */
    private fun setErrorState() {
        val views = views ?: return

        transitionViews(
            true,
            views.cardStreak,
            gone = listOf(views.loadingIndicator, views.cardUnsubscribed, views.cardWeeklyGoal,
                views.cardMyStats),
            visible = listOf(views.tvError, views.btnRetry),
            between = {
                views.loadingIndicator.stopAnimation()
            })
    }

    private fun setUnsubscribedState(animated: Boolean) {
        // The state fields are set before the view check, so loadDataIfNeeded sees them even when
        // no view exists yet.
        subscribed = false
        userActivity = null
        streak = accountManager.streak
        val views = views ?: return
        val visible = mutableListOf(views.cardUnsubscribed, views.cardWeeklyGoal, views.cardMyStats,
            views.myStatsUnsubscribedSection)
        // Longest streak and perfect weeks appear only when the account manager has a cached
        // streak.
        streak?.let { streak ->
            visible.add(views.longestStreakSubsection)
            visible.add(views.perfectWeeksSubsection)
            setStreak(streak)
        }

        transitionViews(
            animated,
            views.cardStreak,
            gone = listOf(views.loadingIndicator),
            visible = visible,
            between = {
                views.loadingIndicator.stopAnimation()
            })

        // Turns the goal circle into a locked preview: a fixed color with a value of 0, drawn
        // three quarters full, with the lock icon shown in place of the value and unit.
        val circleView = views.cardWeeklyGoal.findViewById<StreaksCircleView>(com.misaren.echoprayer.R.id.circleView)!!
        circleView.set(Color.parseColor("#B55F87"), 0)
        circleView.displayCircle(0.75f)
        circleView.findViewById<ImageView>(com.misaren.echoprayer.R.id.imgLock)!!.gone = false
        circleView.findViewById<TextView>(com.misaren.echoprayer.R.id.tvValue)!!.gone = true
        circleView.findViewById<TextView>(com.misaren.echoprayer.R.id.tvUnit)!!.gone = true

        // Each of the four weekly goal subsections is shown but locked, as is each of the four
        // stats sections below.
        listOf(views.cardWeeklyGoal.findViewById<StreakSubsection>(com.misaren.echoprayer.R.id.prayerSessionsSubsection)!!,
            views.cardWeeklyGoal.findViewById<StreakSubsection>(com.misaren.echoprayer.R.id.prayedForSubsection)!!,
            views.cardWeeklyGoal.findViewById<StreakSubsection>(com.misaren.echoprayer.R.id.weeksCompletedSubsection)!!,
            views.cardWeeklyGoal.findViewById<StreakSubsection>(com.misaren.echoprayer.R.id.minutesPrayedSubsection)!!)
        .forEach {
            it.gone = false
            it.setLocked()
        }

        listOf(views.cardMyStats.findViewById<MyStatsSection>(com.misaren.echoprayer.R.id.timesPrayedStatsSection)!!,
            views.cardMyStats.findViewById<MyStatsSection>(com.misaren.echoprayer.R.id.prayingForOthersSection)!!,
            views.cardMyStats.findViewById<MyStatsSection>(com.misaren.echoprayer.R.id.answeredSection)!!,
            views.cardMyStats.findViewById<MyStatsSection>(com.misaren.echoprayer.R.id.otherSection)!!)
        .forEach {
            it.setLocked()
        }

        // Hides every goal control, shows the unlock text and join button, then moves the spacer
        // under that button.
        views.tvGoalCompletedHeader.gone = true
        views.tvGoalCompletedValue.gone = true
        views.btnPrayNow.gone = true
        views.editGoalDivider.gone = true
        views.tvGoalTip.gone = true
        views.btnEditGoal.gone = true
        views.tvChooseGoalMinutes.gone = true
        views.minutesSpinner.gone = true
        views.btnSetGoal.gone = true
        views.circleView.gone = false
        views.tvUnlockToSetGoal.gone = false
        views.btnJoinEchoPlus1.gone = false
        setGoalTopSectionBottom(views, views.btnJoinEchoPlus1)
    }

    private fun setStreak(streak: Streak) {
        val views = views ?: return
        // Colors come from the current streak's range rather than from the passed Streak, so they
        // match the header icons.
        val streakRange = StreakRange.from(accountManager.currentStreak)
        views.longestStreakSubsection.setTextColorResId(streakRange.textColor)
        views.perfectWeeksSubsection.setTextColorResId(streakRange.textColor)
        views.longestStreakSubsection.setValue(streak.longestStreak)
        views.perfectWeeksSubsection.setValue(streak.perfectWeeks)
    }

    /**
     * Stores the loaded activity as the cached state, fills in the stats, weekly goal and
     * counters, and swaps to the loaded layout. The fade ends by trying the circle animation,
     * since the circle may already be on screen.
     */
    private fun setActivityContent(activity: UserActivity, animated: Boolean) {
        subscribed = true
        userActivity = activity
        streak = activity.streak

        // Without a view, the data stays cached for the next loadDataIfNeeded.
        val views = views ?: return

        setStreak(activity.streak)

        views.timesPrayedStatsSection.setSince(activity.stats.prayerSessions.since)
        views.timesPrayedStatsSection.setValues(
            activity.stats.prayerSessions.week, activity.stats.prayerSessions.month,
            activity.stats.prayerSessions.all)
        views.prayingForOthersSection.setSince(activity.stats.prayersForOthers.since)
        views.prayingForOthersSection.setValues(
            activity.stats.prayersForOthers.users, activity.stats.prayersForOthers.groupPrayers,
            activity.stats.prayersForOthers.feedPrayers)
        views.answeredSection.setSince(activity.stats.answeredPrayers.since)
        views.answeredSection.setValues(
            activity.stats.answeredPrayers.myPrayers, activity.stats.answeredPrayers.groupPrayers,
            activity.stats.answeredPrayers.feedPrayers)
        views.otherSection.setSince(activity.stats.other.since)
        views.otherSection.setValues(
            activity.stats.other.remindersReceived, activity.stats.other.commentsPosted,
            activity.stats.other.groupMessagesSent)

        val goal = activity.goal.weeklyGoal
        // No goal yet: open the minute chooser and use the neutral text color.
        if (goal == null) {
            setEditGoalMode(true, false)

            val colorStreakText = ContextCompat.getColor(views.context, R.color.streak_text_color)
            views.prayerSessionsSubsection.setTextColor(colorStreakText)
            views.prayedForSubsection.setTextColor(colorStreakText)
            views.weeksCompletedSubsection.setTextColor(colorStreakText)
            views.minutesPrayedSubsection.setTextColor(colorStreakText)
        } else {
            setEditGoalMode(false, false)

            // Share of the weekly goal reached, held to 0..1; 30 of 60 minutes gives 0.5, and 90
            // of 60 gives 1.
            val progress = max(0f, min(1f, activity.goal.currentWeekMinutesPrayed.toFloat() / goal))
            val progressColor = colorForProgress(views.context, progress)

            views.circleView.set(progressColor, activity.goal.currentWeekMinutesPrayed)
            // Builds text such as "30 out of 60 minutes this week.", using "minute" only when the
            // goal is 1.
            views.tvGoalCompletedValue.text = Spans()
                .appendSpans(activity.goal.currentWeekMinutesPrayed.toString(),
                    Span.Font(views.context, R.font.brandon_text_medium_italic))
                .appendSpans(" out of ",
                    Span.Font(views.context, R.font.brandon_text_regular_italic))
                .appendSpans(goal.toString(),
                    Span.Font(views.context, R.font.brandon_text_medium_italic))
                .appendSpans(" ${if (goal == 1) "minute" else "minutes"} this week.",
                    Span.Font(views.context, R.font.brandon_text_regular_italic))

            views.prayerSessionsSubsection.setTextColor(progressColor)
            views.prayedForSubsection.setTextColor(progressColor)
            views.weeksCompletedSubsection.setTextColor(progressColor)
            views.minutesPrayedSubsection.setTextColor(progressColor)
        }

        // The counters are filled whether or not a goal is set; only their color depends on it.
        views.prayerSessionsSubsection.setValue(activity.goal.currentWeekPrayerSessions)
        views.prayedForSubsection.setValue(activity.goal.currentWeekPrayerCount)
        views.weeksCompletedSubsection.setValue(activity.goal.weeksCompleted)
        views.minutesPrayedSubsection.setValue(activity.goal.totalMinutesPrayed)

        // These are unhidden at once, outside the fade, because the weekly goal card that holds
        // them is faded in as a whole.
        views.lineThisWeekHeaderLeft.gone = false
        views.lineThisWeekHeaderRight.gone = false
        views.tvThisWeekHeader.gone = false
        views.lineAllTimeHeaderLeft.gone = false
        views.lineAllTimeHeaderRight.gone = false
        views.tvAllTimeHeader.gone = false
        views.prayerSessionsSubsection.gone = false
        views.prayedForSubsection.gone = false
        views.weeksCompletedSubsection.gone = false
        views.minutesPrayedSubsection.gone = false

        transitionViews(
            animated,
            views.cardStreak,
            gone = listOf(views.cardUnsubscribed, views.loadingIndicator, views.myStatsUnsubscribedSection),
            visible = listOf(views.longestStreakSubsection, views.perfectWeeksSubsection,
                views.cardWeeklyGoal, views.cardMyStats),
            between = {
                views.loadingIndicator.stopAnimation()
            },
            after = {
                animateCircleViewIfVisible(views)
            })
    }


    // HELPERS

    private fun colorForProgress(context: Context, progress: Float): Int {
        // Maps goal progress to a color: no progress gives the neutral text color, a reached goal
        // gives the last entry, and anything in between blends two neighbouring entries of the
        // six.
        val colors = listOf("#5969A3", "#4EA0F1", "#099B85", "#E6CF3A", "#E9815D", "#D97070")

        return when {
            progress <= 0 -> ContextCompat.getColor(context, R.color.streak_text_color)
            progress >= 1 -> Color.parseColor(colors.last())
            else -> {
                // Position along the color list; the whole part picks the pair, the fraction blends them
                val scaledProgress = (colors.size - 1) * progress
                // With six colors the scale runs 0..5, so progress 0.5 gives 2.5 and index 2,
                // blending the third and fourth entries halfway. Progress below 1 keeps the index
                // at 4 or less, so index + 1 stays inside the list.
                val index = scaledProgress.toInt()
                val colorA = Color.parseColor(colors[index])
                val colorB = Color.parseColor(colors[index + 1])

                // Fraction between the two colors, from 0 up to but not including 1.
                val interpolation = scaledProgress - kotlin.math.floor(scaledProgress)
                when (interpolation) {
                    0f -> colorA
                    1f -> colorB
                    else -> {
                        // Each channel is blended on its own and truncated to an int.
                        Color.rgb(
                            (Color.red(colorA) + (Color.red(colorB) - Color.red(colorA)) * interpolation).toInt(),
                            (Color.green(colorA) + (Color.green(colorB) - Color.green(colorA)) * interpolation).toInt(),
                            (Color.blue(colorA) + (Color.blue(colorB) - Color.blue(colorA)) * interpolation).toInt())
                    }
                }
            }
        }
    }

    /**
     * Streak text with the number in the range's color and the rest in the neutral color.
     */
    private fun daysInARow(context: Context, currentStreak: Int, streakRange: StreakRange): CharSequence {
        // A streak of 0 or 1 counts as the start of a new streak.
        return if (currentStreak <= 1) {
            Spans("FIRST DAY OF A NEW STREAK",
                Span.ColorResId(context, R.color.streak_text_color))
        } else {
            // Formats with grouping for the default locale, so 1200 shows as 1,200 in a US locale.
            val red = NumberFormat.getNumberInstance().format(currentStreak)
            // From 6 days on, the phrase gains an exclamation mark.
            val orange = if (currentStreak <= 5) "IN A ROW" else "IN A ROW!"
            Spans()
                .appendSpans("$red ${if (currentStreak == 1) "DAY" else "DAYS"} ",
                    Span.ColorResId(context, streakRange.textColor))
                .appendSpans(orange,
                    Span.ColorResId(context, R.color.streak_text_color))
        }
    }

    /**
     * Encouragement line by streak length: fixed lines for 1 or fewer, for 2 and for 7; a random
     * pick for 3 to 6 and for 8 to 30; and null above 30, which hides the tagline.
     */
    private fun streakTagline(dayStreak: Int): String? {
        return if (dayStreak <= 1) {
            "Come back tomorrow to continue your streak"
        } else if (dayStreak == 2) {
            "Come back every day to keep up your streak"
        } else if (dayStreak < 7) {
            listOf("You're starting a real prayer habit",
                "Keep praying every day",
                "Your regular prayer discipline is growing!",
                "Nice work! We see a pattern developing...",
                "Repetition develops a habit! Keep praying!") .random()
        } else if (dayStreak == 7) {
            "You've been praying regularly for a week!"
        } else if (dayStreak <= 30) {
            listOf("Great job being consistent in prayer!",
                "Continue praying diligently!",
                "Keep going!",
                "God hears you when you pray!",
                "Prayer changes things - keep it up!",
                "Keep praying with confidence!",
                "Continue building a passion for prayer!",
                "Keep praying in faith!") .random()
        } else {
            null
        }
    }
    
    /**
     * Opens a bottom sheet with one toggle for showing the streak on the home screen plus a cancel
     * button; nothing happens without a view or loaded settings.
     */
    private fun onSettingsClicked() {
        val context = views?.context ?: return
        val settings = accountManager.settings ?: return

        val buttons = mutableListOf<BottomSheetDialogButton>()
        // The toggle changes the cached settings object at once and sends it to the server
        // ignoring errors, so a failed request still leaves the local value changed.
        if (settings.showPrayerStreak) {
            buttons.add(BottomSheetDialogButton(context.getString(R.string.hide_prayer_streak), R.drawable.ic_remove_circle_black_24dp) {
                settings.showPrayerStreak = false

                networkService.updateSettings(settings)
                    .subscribeIgnoringErrors()
            })
        } else {
            buttons.add(BottomSheetDialogButton(context.getString(R.string.show_prayer_streak), R.drawable.ic_check_black_24dp) {
                settings.showPrayerStreak = true

                networkService.updateSettings(settings)
                    .subscribeIgnoringErrors()
            })
        }

        // Cancel carries a null action.
        buttons.add(BottomSheetDialogButton(context.getString(R.string.cancel), R.drawable.ic_cancel_black_24dp, null))

        val dialog = BottomSheetDialog(context)
        dialog.show("Show current prayer streak on home screen?",
            "The prayer streak is intended to be an encouragement to build a healthy prayer discipline. You may choose to hide it, however, if you would rather not see it.",
            *buttons.toTypedArray())
    }

    /**
     * Starts the goal circle animation at most once, and only when a goal exists and the circle's
     * bottom edge is above the scroll view's bottom edge on screen.
     */
    private fun animateCircleViewIfVisible(views: ControllerStreaksBinding) {
        val goal = userActivity?.goal ?: return
        val goalValue = goal.weeklyGoal ?: return

        if (views.circleView.hasAnimated) return

        val locationHolder = IntArray(2)
        views.circleView.getLocationOnScreen(locationHolder)

        // Screen y of the circle's bottom edge; the same array then receives the scroll view's
        // position.
        val circleViewY = locationHolder[1] + views.circleView.height
        views.scrollView.getLocationOnScreen(locationHolder)
        if (circleViewY < locationHolder[1] + views.scrollView.height) {
            // Same clamped progress as in setActivityContent.
            val progress = min(1f, max(0f, goal.currentWeekMinutesPrayed.toFloat() / goalValue))
            views.circleView.animateCircle(progress)
        }
    }

    /**
     * Swaps the weekly goal card between the minute chooser (edit mode) and the progress display,
     * hiding the unlock prompt first.
     */
    private fun setEditGoalMode(editGoalMode: Boolean, animated: Boolean) {
        val views = views ?: return
        // The spacer moves in the between step, once the old views are gone and before the new
        // ones appear, so it hangs under the last control of the new mode.
        transitionViews(
            animated, views.cardWeeklyGoal,
            gone = if (editGoalMode) listOf(views.circleView, views.tvGoalCompletedHeader, views.tvGoalCompletedValue, views.btnPrayNow, views.editGoalDivider, views.tvGoalTip, views.btnEditGoal)
            else listOf(views.tvChooseGoalMinutes, views.minutesSpinner, views.btnSetGoal),
            visible = if (editGoalMode) listOf(views.tvChooseGoalMinutes, views.minutesSpinner, views.btnSetGoal)
            else listOf(views.circleView, views.tvGoalCompletedHeader, views.tvGoalCompletedValue, views.btnPrayNow, views.editGoalDivider, views.tvGoalTip, views.btnEditGoal),
            before = {
                views.tvUnlockToSetGoal.gone = true
                views.btnJoinEchoPlus1.gone = true
            },
            between = {
                val newBottomView = when (editGoalMode) {
                    true -> views.btnSetGoal
                    false -> views.btnEditGoal
                }
                setGoalTopSectionBottom(views, newBottomView)
            })
    }

    /**
     * Hangs the spacer below the given view and sizes it to that view's bottom margin, so the gap
     * under the top section matches whichever control comes last.
     */
    private fun setGoalTopSectionBottom(
        views: ControllerStreaksBinding,
        newBottomView: View
    ) {
        with(views.weeklyGoalTopSectionBottomSpace) {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topToBottom = newBottomView.id
            layoutParams.height = (newBottomView.layoutParams as ConstraintLayout.LayoutParams).bottomMargin
            // Reassigning layoutParams makes the view lay out again with the changes.
            this.layoutParams = layoutParams
        }
    }

    /**
     * Hides gone and shows visible inside delayedTransition, calling before first, between once
     * the gone views are hidden, and after at the end. Without animation all of it runs at once
     * and visible views get alpha 1; with animation, gone views fade to 0 over 260 ms, then
     * visible views fade to 1 over another 260 ms.
     */
    private fun transitionViews(animated: Boolean, delayedTransition: ViewGroup?,
                                gone: List<View>, visible: List<View>,
                                before: () -> Unit = {}, between: () -> Unit = {}, after: () -> Unit = {}) {

        if (!animated) {
            before()
            gone.forEach { it.gone = true }
            between()
            visible.forEach {
                it.gone = false
                it.alpha = 1f
            }
            after()
            return
        }

        // Ending the hide step runs its end listener, which starts the show step and stores it in
        // transitionAnimation; the second end() then finishes that step, so both steps complete
        // and their callbacks run before the new transition begins.
        if (transitionAnimationOnStep1) {
            transitionAnimation?.end() // End step 2 transition so it's not hanging around as a conflict
            transitionAnimation?.end()
        } else {
            transitionAnimation?.end()
        }

        // Lets the container animate its layout changes during this transition.
        if (delayedTransition != null) TransitionManager.beginDelayedTransition(delayedTransition)

        before()

        // step 1: hide items
        AnimatorSet().apply {
            // Stored so a later call can end this step.
            transitionAnimation = this
            transitionAnimationOnStep1 = true
            duration = 260L
            playTogether(gone.map { ObjectAnimator.ofFloat(it, View.ALPHA, 0f) })
            addEndListener {
                // Views are hidden only after their fade, then between runs before the new views
                // are shown.
                gone.forEach { it.gone = true }
                between()
                // Views already visible keep their alpha and just fade up to 1; hidden ones start
                // at 0 before appearing, so they do not flash.
                visible.forEach {
                    if (it.visibility != View.VISIBLE) {
                        it.alpha = 0f
                        it.gone = false
                    }
                }

                // step 2: show items
                AnimatorSet().apply {
                    // The show step replaces the hide step as the running transition.
                    transitionAnimation = this
                    transitionAnimationOnStep1 = false
                    duration = 260L
                    playTogether(visible.map { ObjectAnimator.ofFloat(it, View.ALPHA, 1f) })
                    // Clears the reference once both steps are done, so the next transition has
                    // nothing to end.
                    addEndListener {
                        transitionAnimation = null
                        after()
                    }
                    start()
                }
            }
            start()
        }
    }

    /**
     * Minutes picked in the spinner or loaded from the server; setPrayerGoal does nothing while
     * this is null.
     */
    private var selectedMinutes: Int? = null
    /**
     * Sixty options: 5, 10 and so on up to 300 minutes.
     */
    private val minutesOptions: List<Int> = (5..300 step 5).toList()

    /**
     * Sends the chosen goal while a progress overlay is shown; without loaded activity or a
     * selection it does nothing.
     */
    private fun setPrayerGoal() {
        val userActivity = userActivity ?: return
        val selectedMinutes = selectedMinutes ?: return

        val hudController = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)

        // AutoDispose ends the request with the controller's scope, so its callbacks do not run
        // after that.
        networkService.setPrayerGoal(selectedMinutes)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                // The cached activity is changed in place and redrawn, so the new goal shows
                // without a reload, and the overlay closes only after that.
                userActivity.goal.weeklyGoal = selectedMinutes
                setActivityContent(userActivity, true)
                hudController.dismiss()
                setEditGoalMode(false, true)
            }, { e ->
                views?.context?.let { context ->
                    hudController.setError(context, e)
                        .transform()
                }
            })
    }

    /**
     * Set when the pray-now screen closes and cleared once prayers are logged; while it is set,
     * returning to this screen shows the loading state.
     */
    private var needsWaitOnLogPrayer = false
    private var loadDisposable: Disposable? = null
    private var userActivity: UserActivity? = null
    private var streak: Streak? = null
    /**
     * Null until a state is known; false after setUnsubscribedState and true after
     * setActivityContent.
     */
    private var subscribed: Boolean? = null


    /**
     * Holds the next foreground pass in the loading state until logged prayers are reported.
     */
    override fun prayNowControllerWillPop() {
        needsWaitOnLogPrayer = true
    }

    /**
     * Logged prayers change the stats, so they are fetched again with an animated swap.
     */
    override fun prayNowControllerHasLoggedPrayers() {
        needsWaitOnLogPrayer = false
        loadData(true)
    }


    /**
     * Fades the toolbar in as the content scrolls under it, and calls callback after each update.
     */
    private inner class HeaderAlphaScrollListener(displayMetrics: DisplayMetrics, private val callback: () -> Unit) :
        NestedScrollView.OnScrollChangeListener {

        /**
         * The fade runs over the 16dp of scroll that ends 56dp down.
         */
        private val m1TotalBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, displayMetrics)
        private val animationOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, displayMetrics)
        private val density = displayMetrics.density

        private var exposedPercent = 0f

        init {
            // Sets the toolbar for the top position before any scroll.
            evaluateHeaderAlpha(0)
        }

        override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            evaluateHeaderAlpha(scrollY)
            callback()
        }

        fun evaluateHeaderAlpha(scrollY: Int) {
            // At density 1, scrollY 40 gives (16 − 16) / 16 = 0, 48 gives 0.5, and 56 or more
            // gives 1, so the bar fades in between 40 and 56 px.
            exposedPercent = max(0f, min(1f, (animationOffset - (m1TotalBottom - scrollY)) / animationOffset))

            barColor.progress = exposedPercent

            // Elevation rises to 4 as the bar becomes fully shown; barElevation keeps this
            // unscaled value for the theme, while the app bar gets it in pixels.
            val elevation = exposedPercent * 4f
            barElevation = elevation

            toolbarDrawable.setBarColor(barColor)
            appBarLayout.elevation = elevation * density
        }

    }

}
