/*
 * Holds typed, final references to the views of one layout, so callers can reach each view as a
 * field instead of looking it up by id. This class only stores the views.
 * ControllerStreaksBindingImpl finds them in the inflated tree, casts each one and hands them to
 * the protected constructor. Rebind state lives in the ViewDataBinding superclass and in that
 * subclass, not here. Every field is assigned once in the constructor and never changes
 * afterwards.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.misaren.widget.LoadingIndicatorView;
import com.misaren.widget.MyStatsSection;
import com.misaren.widget.StreakSubsection;
import com.misaren.widget.StreaksCircleView;

/**
 * The base class for the data binding representation of any resource files
 * that make use of data binding (e.g. <layout>).
 */
@SuppressWarnings("unused")
public abstract class ControllerStreaksBinding extends ViewDataBinding {
  /**
   * ControllerStreaksBindingImpl fills this from bindings slot 72. The other three MyStatsSection
   * fields also sit at the end of that array: timesPrayedStatsSection at 70,
   * prayingForOthersSection at 71 and otherSection at 73.
   */
  @NonNull
  public final MyStatsSection answeredSection;

  /**
   * The seven Button fields come from slots 50 (btnEditGoal), 55 and 69 (the two btnJoinEchoPlus
   * buttons), 38, 47, 29 and 53. No click listener is set anywhere in the binding, so callers
   * attach their own.
   */
  @NonNull
  public final Button btnEditGoal;

  @NonNull
  public final Button btnJoinEchoPlus1;

  @NonNull
  public final Button btnJoinEchoPlus2;

  @NonNull
  public final Button btnLearnMore;

  @NonNull
  public final Button btnPrayNow;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final Button btnSetGoal;

  /**
   * cardMyStats comes from slot 66, cardStreak from 4, cardUnsubscribed from 32 and cardWeeklyGoal
   * from 39.
   */
  @NonNull
  public final ConstraintLayout cardMyStats;

  @NonNull
  public final ConstraintLayout cardStreak;

  @NonNull
  public final ConstraintLayout cardUnsubscribed;

  @NonNull
  public final ConstraintLayout cardWeeklyGoal;

  /**
   * Comes from slot 44. The binding never writes to it, so whatever it shows is set by callers.
   */
  @NonNull
  public final StreaksCircleView circleView;

  /**
   * daysEndSpacer is slot 23 and daysStartSpacer is slot 22. In the id map they follow the
   * fourteen day icons and labels.
   */
  @NonNull
  public final Space daysEndSpacer;

  @NonNull
  public final Space daysStartSpacer;

  /**
   * Typed only as View, so callers get no subclass methods without a cast. divider is slot 24 and
   * editGoalDivider is slot 48.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View editGoalDivider;

  /**
   * A ConstraintLayout Guideline is a positioning helper that is not drawn. This one comes from
   * slot 40.
   */
  @NonNull
  public final Guideline halfWidthGuideline;

  /**
   * The seven day icons are declared here in alphabetical order, not weekday order. In the id map
   * they run Sunday to Saturday on the even slots 8 through 20: iconSunday is 8 and iconSaturday
   * is 20, and each is followed by its label.
   */
  @NonNull
  public final ImageView iconFriday;

  @NonNull
  public final ImageView iconMonday;

  @NonNull
  public final ImageView iconSaturday;

  @NonNull
  public final ImageView iconSunday;

  @NonNull
  public final ImageView iconThursday;

  @NonNull
  public final ImageView iconTuesday;

  @NonNull
  public final ImageView iconWednesday;

  @NonNull
  public final ImageView imgEchoPlusBadge;

  @NonNull
  public final ImageView imgStreak;

  /**
   * lineAllTimeHeaderLeft and lineAllTimeHeaderRight are slots 62 and 63, and
   * lineThisWeekHeaderLeft and lineThisWeekHeaderRight are 57 and 58. Each pair comes right after
   * its header TextView, tvAllTimeHeader at 61 and tvThisWeekHeader at 56.
   */
  @NonNull
  public final View lineAllTimeHeaderLeft;

  @NonNull
  public final View lineAllTimeHeaderRight;

  @NonNull
  public final View lineThisWeekHeaderLeft;

  @NonNull
  public final View lineThisWeekHeaderRight;

  /**
   * loadingIndicator is slot 27, next to tvError at 28 and btnRetry at 29.
   */
  @NonNull
  public final LoadingIndicatorView loadingIndicator;

  /**
   * The six StreakSubsection fields come from these slots: longestStreakSubsection 30,
   * minutesPrayedSubsection 65, perfectWeeksSubsection 31, prayedForSubsection 60,
   * prayerSessionsSubsection 59 and weeksCompletedSubsection 64.
   */
  @NonNull
  public final StreakSubsection longestStreakSubsection;

  @NonNull
  public final StreakSubsection minutesPrayedSubsection;

  /**
   * Comes from slot 52. The binding gives it no adapter or selection listener, because
   * executeBindings in the subclass sets nothing, so a caller must supply both.
   */
  @NonNull
  public final Spinner minutesSpinner;

  @NonNull
  public final LinearLayout myStatsUnsubscribedSection;

  @NonNull
  public final MyStatsSection otherSection;

  @NonNull
  public final StreakSubsection perfectWeeksSubsection;

  @NonNull
  public final StreakSubsection prayedForSubsection;

  @NonNull
  public final StreakSubsection prayerSessionsSubsection;

  @NonNull
  public final MyStatsSection prayingForOthersSection;

  /**
   * The layout root. The subclass passes bindings slot 0, which no entry in its id map claims, and
   * clears the view's tag before attaching the binding to it. scrollingContent, at slot 1, is the
   * first mapped child.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout scrollingContent;

  @NonNull
  public final View sectionUnsubscribed;

  @NonNull
  public final View streakTopSection;

  @NonNull
  public final MyStatsSection timesPrayedStatsSection;

  @NonNull
  public final TextView tvAllTimeHeader;

  @NonNull
  public final TextView tvChooseGoalMinutes;

  @NonNull
  public final TextView tvDaysInARow;

  @NonNull
  public final TextView tvError;

  /**
   * Each weekday TextView sits one slot after its icon in the id map. For example, tvSunday is 9,
   * after iconSunday at 8, and tvSaturday is 21, after iconSaturday at 20.
   */
  @NonNull
  public final TextView tvFriday;

  @NonNull
  public final TextView tvGoalCompletedHeader;

  @NonNull
  public final TextView tvGoalCompletedValue;

  @NonNull
  public final TextView tvGoalTip;

  @NonNull
  public final TextView tvMember;

  @NonNull
  public final TextView tvMonday;

  @NonNull
  public final TextView tvMyStatsTitle;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSaturday;

  @NonNull
  public final TextView tvStreakTopSectionTitle;

  @NonNull
  public final TextView tvSunday;

  @NonNull
  public final TextView tvTagline;

  @NonNull
  public final TextView tvThisWeekHeader;

  @NonNull
  public final TextView tvThursday;

  @NonNull
  public final TextView tvTuesday;

  @NonNull
  public final TextView tvUnlockToSetGoal;

  @NonNull
  public final TextView tvUnsubscribedDescription;

  @NonNull
  public final TextView tvUnsubscribedSubtitle;

  @NonNull
  public final TextView tvUnsubscribedTitle;

  @NonNull
  public final TextView tvWednesday;

  @NonNull
  public final TextView tvWeeklyGoalTopSectionTitle;

  @NonNull
  public final View weeklyGoalTopSection;

  @NonNull
  public final Space weeklyGoalTopSectionBottomSpace;

  @NonNull
  public final StreakSubsection weeksCompletedSubsection;

  /**
   * Takes the three ViewDataBinding arguments first, then one view per field in the same
   * alphabetical order as the declarations. Many parameters share a type (seven Buttons and
   * twenty-five TextViews), so passing two of them in swapped positions still compiles and
   * silently binds the wrong view. A new field therefore needs a matching parameter here and a
   * matching argument, in the same position, in ControllerStreaksBindingImpl.
   */
  protected ControllerStreaksBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MyStatsSection answeredSection, Button btnEditGoal, Button btnJoinEchoPlus1,
      Button btnJoinEchoPlus2, Button btnLearnMore, Button btnPrayNow, Button btnRetry,
      Button btnSetGoal, ConstraintLayout cardMyStats, ConstraintLayout cardStreak,
      ConstraintLayout cardUnsubscribed, ConstraintLayout cardWeeklyGoal,
      StreaksCircleView circleView, Space daysEndSpacer, Space daysStartSpacer, View divider,
      View editGoalDivider, Guideline halfWidthGuideline, ImageView iconFriday,
      ImageView iconMonday, ImageView iconSaturday, ImageView iconSunday, ImageView iconThursday,
      ImageView iconTuesday, ImageView iconWednesday, ImageView imgEchoPlusBadge,
      ImageView imgStreak, View lineAllTimeHeaderLeft, View lineAllTimeHeaderRight,
      View lineThisWeekHeaderLeft, View lineThisWeekHeaderRight,
      LoadingIndicatorView loadingIndicator, StreakSubsection longestStreakSubsection,
      StreakSubsection minutesPrayedSubsection, Spinner minutesSpinner,
      LinearLayout myStatsUnsubscribedSection, MyStatsSection otherSection,
      StreakSubsection perfectWeeksSubsection, StreakSubsection prayedForSubsection,
      StreakSubsection prayerSessionsSubsection, MyStatsSection prayingForOthersSection,
      NestedScrollView scrollView, LinearLayout scrollingContent, View sectionUnsubscribed,
      View streakTopSection, MyStatsSection timesPrayedStatsSection, TextView tvAllTimeHeader,
      TextView tvChooseGoalMinutes, TextView tvDaysInARow, TextView tvError, TextView tvFriday,
      TextView tvGoalCompletedHeader, TextView tvGoalCompletedValue, TextView tvGoalTip,
      TextView tvMember, TextView tvMonday, TextView tvMyStatsTitle, TextView tvName,
      TextView tvSaturday, TextView tvStreakTopSectionTitle, TextView tvSunday, TextView tvTagline,
      TextView tvThisWeekHeader, TextView tvThursday, TextView tvTuesday,
      TextView tvUnlockToSetGoal, TextView tvUnsubscribedDescription,
      TextView tvUnsubscribedSubtitle, TextView tvUnsubscribedTitle, TextView tvWednesday,
      TextView tvWeeklyGoalTopSectionTitle, View weeklyGoalTopSection,
      Space weeklyGoalTopSectionBottomSpace, StreakSubsection weeksCompletedSubsection) {
    // The superclass stores the local field count. The subclass passes 0, so no observable fields
    // are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.answeredSection = answeredSection;
    this.btnEditGoal = btnEditGoal;
    this.btnJoinEchoPlus1 = btnJoinEchoPlus1;
    this.btnJoinEchoPlus2 = btnJoinEchoPlus2;
    this.btnLearnMore = btnLearnMore;
    this.btnPrayNow = btnPrayNow;
    this.btnRetry = btnRetry;
    this.btnSetGoal = btnSetGoal;
    this.cardMyStats = cardMyStats;
    this.cardStreak = cardStreak;
    this.cardUnsubscribed = cardUnsubscribed;
    this.cardWeeklyGoal = cardWeeklyGoal;
    this.circleView = circleView;
    this.daysEndSpacer = daysEndSpacer;
    this.daysStartSpacer = daysStartSpacer;
    this.divider = divider;
    this.editGoalDivider = editGoalDivider;
    this.halfWidthGuideline = halfWidthGuideline;
    this.iconFriday = iconFriday;
    this.iconMonday = iconMonday;
    this.iconSaturday = iconSaturday;
    this.iconSunday = iconSunday;
    this.iconThursday = iconThursday;
    this.iconTuesday = iconTuesday;
    this.iconWednesday = iconWednesday;
    this.imgEchoPlusBadge = imgEchoPlusBadge;
    this.imgStreak = imgStreak;
    this.lineAllTimeHeaderLeft = lineAllTimeHeaderLeft;
    this.lineAllTimeHeaderRight = lineAllTimeHeaderRight;
    this.lineThisWeekHeaderLeft = lineThisWeekHeaderLeft;
    this.lineThisWeekHeaderRight = lineThisWeekHeaderRight;
    this.loadingIndicator = loadingIndicator;
    this.longestStreakSubsection = longestStreakSubsection;
    this.minutesPrayedSubsection = minutesPrayedSubsection;
    this.minutesSpinner = minutesSpinner;
    this.myStatsUnsubscribedSection = myStatsUnsubscribedSection;
    this.otherSection = otherSection;
    this.perfectWeeksSubsection = perfectWeeksSubsection;
    this.prayedForSubsection = prayedForSubsection;
    this.prayerSessionsSubsection = prayerSessionsSubsection;
    this.prayingForOthersSection = prayingForOthersSection;
    this.scrollView = scrollView;
    this.scrollingContent = scrollingContent;
    this.sectionUnsubscribed = sectionUnsubscribed;
    this.streakTopSection = streakTopSection;
    this.timesPrayedStatsSection = timesPrayedStatsSection;
    this.tvAllTimeHeader = tvAllTimeHeader;
    this.tvChooseGoalMinutes = tvChooseGoalMinutes;
    this.tvDaysInARow = tvDaysInARow;
    this.tvError = tvError;
    this.tvFriday = tvFriday;
    this.tvGoalCompletedHeader = tvGoalCompletedHeader;
    this.tvGoalCompletedValue = tvGoalCompletedValue;
    this.tvGoalTip = tvGoalTip;
    this.tvMember = tvMember;
    this.tvMonday = tvMonday;
    this.tvMyStatsTitle = tvMyStatsTitle;
    this.tvName = tvName;
    this.tvSaturday = tvSaturday;
    this.tvStreakTopSectionTitle = tvStreakTopSectionTitle;
    this.tvSunday = tvSunday;
    this.tvTagline = tvTagline;
    this.tvThisWeekHeader = tvThisWeekHeader;
    this.tvThursday = tvThursday;
    this.tvTuesday = tvTuesday;
    this.tvUnlockToSetGoal = tvUnlockToSetGoal;
    this.tvUnsubscribedDescription = tvUnsubscribedDescription;
    this.tvUnsubscribedSubtitle = tvUnsubscribedSubtitle;
    this.tvUnsubscribedTitle = tvUnsubscribedTitle;
    this.tvWednesday = tvWednesday;
    this.tvWeeklyGoalTopSectionTitle = tvWeeklyGoalTopSectionTitle;
    this.weeklyGoalTopSection = weeklyGoalTopSection;
    this.weeklyGoalTopSectionBottomSpace = weeklyGoalTopSectionBottomSpace;
    this.weeksCompletedSubsection = weeksCompletedSubsection;
  }
}
