/*
 * Finds the views of one layout by id, casts each one to its field type and passes them to
 * ControllerStreaksBinding, then runs a minimal ViewDataBinding dirty-flag cycle. The static id
 * map gives every child view a slot from 1 to 73. mapBindings fills a 74-slot array with the root
 * at slot 0, and the private constructor reads that array back by slot. There are no variables or
 * observable fields, so a rebind only clears mDirtyFlags and all view content is left to callers
 * using the public fields. mDirtyFlags is always read and written under the instance lock.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

public class ControllerStreaksBindingImpl extends ControllerStreaksBinding {

    /**
     * Null because mapBindings is told there are no included layouts to bind separately.
     */
    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view's resource id to its slot in the bindings array. It is shared by all instances
     * and filled once, when the class loads.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots start at 1 because slot 0 is kept for the root view, which needs no id entry.
        sViewsWithIds.put(R.id.scrollingContent, 1);
        sViewsWithIds.put(R.id.tvName, 2);
        sViewsWithIds.put(R.id.tvMember, 3);
        sViewsWithIds.put(R.id.cardStreak, 4);
        sViewsWithIds.put(R.id.streakTopSection, 5);
        sViewsWithIds.put(R.id.tvStreakTopSectionTitle, 6);
        sViewsWithIds.put(R.id.imgStreak, 7);
        // Day icons and labels alternate from Sunday to Saturday, with the icon on an even slot
        // and its label on the next odd one.
        sViewsWithIds.put(R.id.iconSunday, 8);
        sViewsWithIds.put(R.id.tvSunday, 9);
        sViewsWithIds.put(R.id.iconMonday, 10);
        sViewsWithIds.put(R.id.tvMonday, 11);
        sViewsWithIds.put(R.id.iconTuesday, 12);
        sViewsWithIds.put(R.id.tvTuesday, 13);
        sViewsWithIds.put(R.id.iconWednesday, 14);
        sViewsWithIds.put(R.id.tvWednesday, 15);
        sViewsWithIds.put(R.id.iconThursday, 16);
        sViewsWithIds.put(R.id.tvThursday, 17);
        sViewsWithIds.put(R.id.iconFriday, 18);
        sViewsWithIds.put(R.id.tvFriday, 19);
        sViewsWithIds.put(R.id.iconSaturday, 20);
        sViewsWithIds.put(R.id.tvSaturday, 21);
        sViewsWithIds.put(R.id.daysStartSpacer, 22);
        sViewsWithIds.put(R.id.daysEndSpacer, 23);
        sViewsWithIds.put(R.id.divider, 24);
        sViewsWithIds.put(R.id.tvDaysInARow, 25);
        sViewsWithIds.put(R.id.tvTagline, 26);
        sViewsWithIds.put(R.id.loadingIndicator, 27);
        sViewsWithIds.put(R.id.tvError, 28);
        sViewsWithIds.put(R.id.btnRetry, 29);
        sViewsWithIds.put(R.id.longestStreakSubsection, 30);
        sViewsWithIds.put(R.id.perfectWeeksSubsection, 31);
        sViewsWithIds.put(R.id.cardUnsubscribed, 32);
        sViewsWithIds.put(R.id.sectionUnsubscribed, 33);
        sViewsWithIds.put(R.id.imgEchoPlusBadge, 34);
        sViewsWithIds.put(R.id.tvUnsubscribedTitle, 35);
        sViewsWithIds.put(R.id.tvUnsubscribedSubtitle, 36);
        sViewsWithIds.put(R.id.tvUnsubscribedDescription, 37);
        sViewsWithIds.put(R.id.btnLearnMore, 38);
        sViewsWithIds.put(R.id.cardWeeklyGoal, 39);
        sViewsWithIds.put(R.id.halfWidthGuideline, 40);
        sViewsWithIds.put(R.id.weeklyGoalTopSection, 41);
        sViewsWithIds.put(R.id.weeklyGoalTopSectionBottomSpace, 42);
        sViewsWithIds.put(R.id.tvWeeklyGoalTopSectionTitle, 43);
        sViewsWithIds.put(R.id.circleView, 44);
        sViewsWithIds.put(R.id.tvGoalCompletedHeader, 45);
        sViewsWithIds.put(R.id.tvGoalCompletedValue, 46);
        sViewsWithIds.put(R.id.btnPrayNow, 47);
        sViewsWithIds.put(R.id.editGoalDivider, 48);
        sViewsWithIds.put(R.id.tvGoalTip, 49);
        sViewsWithIds.put(R.id.btnEditGoal, 50);
        sViewsWithIds.put(R.id.tvChooseGoalMinutes, 51);
        sViewsWithIds.put(R.id.minutesSpinner, 52);
        sViewsWithIds.put(R.id.btnSetGoal, 53);
        sViewsWithIds.put(R.id.tvUnlockToSetGoal, 54);
        sViewsWithIds.put(R.id.btnJoinEchoPlus1, 55);
        sViewsWithIds.put(R.id.tvThisWeekHeader, 56);
        sViewsWithIds.put(R.id.lineThisWeekHeaderLeft, 57);
        sViewsWithIds.put(R.id.lineThisWeekHeaderRight, 58);
        sViewsWithIds.put(R.id.prayerSessionsSubsection, 59);
        sViewsWithIds.put(R.id.prayedForSubsection, 60);
        sViewsWithIds.put(R.id.tvAllTimeHeader, 61);
        sViewsWithIds.put(R.id.lineAllTimeHeaderLeft, 62);
        sViewsWithIds.put(R.id.lineAllTimeHeaderRight, 63);
        sViewsWithIds.put(R.id.weeksCompletedSubsection, 64);
        sViewsWithIds.put(R.id.minutesPrayedSubsection, 65);
        sViewsWithIds.put(R.id.cardMyStats, 66);
        sViewsWithIds.put(R.id.tvMyStatsTitle, 67);
        sViewsWithIds.put(R.id.myStatsUnsubscribedSection, 68);
        sViewsWithIds.put(R.id.btnJoinEchoPlus2, 69);
        sViewsWithIds.put(R.id.timesPrayedStatsSection, 70);
        sViewsWithIds.put(R.id.prayingForOthersSection, 71);
        sViewsWithIds.put(R.id.answeredSection, 72);
        // 73 is the highest slot, which is why the public constructor asks mapBindings for 74
        // slots (0 through 73).
        sViewsWithIds.put(R.id.otherSection, 73);
    }
    /**
     * Holds the pending-rebind bits. Starting at -1L sets every bit, so the binding counts as
     * pending even before the constructor's invalidateAll narrows it to 0x1L.
     */
    private long mDirtyFlags = -1L;
    /**
     * mapBindings walks the tree under root and places root at slot 0 and each view whose id is in
     * sViewsWithIds at its mapped slot. It returns the 74-slot array that the private constructor
     * consumes.
     */
    public ControllerStreaksBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 74, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must agree with the view type at that slot. If the id map and these casts drift
     * apart, construction fails with a ClassCastException, or a field silently holds another view
     * of the same type, such as a different Button.
     */
    private ControllerStreaksBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count. No observables are registered, which is why
        // onFieldChange can return false.
        super(bindingComponent, root, 0
            , (com.misaren.widget.MyStatsSection) bindings[72]
            , (android.widget.Button) bindings[50]
            , (android.widget.Button) bindings[55]
            , (android.widget.Button) bindings[69]
            , (android.widget.Button) bindings[38]
            , (android.widget.Button) bindings[47]
            , (android.widget.Button) bindings[29]
            , (android.widget.Button) bindings[53]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[66]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[32]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[39]
            , (com.misaren.widget.StreaksCircleView) bindings[44]
            , (android.widget.Space) bindings[23]
            , (android.widget.Space) bindings[22]
            , (android.view.View) bindings[24]
            , (android.view.View) bindings[48]
            , (androidx.constraintlayout.widget.Guideline) bindings[40]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.ImageView) bindings[7]
            , (android.view.View) bindings[62]
            , (android.view.View) bindings[63]
            , (android.view.View) bindings[57]
            , (android.view.View) bindings[58]
            , (com.misaren.widget.LoadingIndicatorView) bindings[27]
            , (com.misaren.widget.StreakSubsection) bindings[30]
            , (com.misaren.widget.StreakSubsection) bindings[65]
            , (android.widget.Spinner) bindings[52]
            , (android.widget.LinearLayout) bindings[68]
            , (com.misaren.widget.MyStatsSection) bindings[73]
            , (com.misaren.widget.StreakSubsection) bindings[31]
            , (com.misaren.widget.StreakSubsection) bindings[60]
            , (com.misaren.widget.StreakSubsection) bindings[59]
            , (com.misaren.widget.MyStatsSection) bindings[71]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (android.view.View) bindings[33]
            , (android.view.View) bindings[5]
            , (com.misaren.widget.MyStatsSection) bindings[70]
            , (android.widget.TextView) bindings[61]
            , (android.widget.TextView) bindings[51]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[67]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[43]
            , (android.view.View) bindings[41]
            , (android.widget.Space) bindings[42]
            , (com.misaren.widget.StreakSubsection) bindings[64]
            );
        // Clears the root's plain tag. setRootTag then records this binding on the root so it can
        // be found from the view later.
        this.scrollView.setTag(null);
        setRootTag(root);
        // Marks the binding as pending and schedules the first executeBindings pass.
        invalidateAll();
    }

    /**
     * Sets the single dirty bit under the lock, then calls requestRebind outside the lock. For
     * example, a fresh binding goes from -1L to 0x1L here and back to 0 once executeBindings runs.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true whenever any dirty bit is set, from construction or invalidateAll until the
     * next executeBindings. The read uses the same lock as the writers.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Never reports a change, because no observable fields were registered.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Stores nothing and returns true for every variableId and value.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        return true;
    }

    /**
     * Only resets the dirty flags under the lock. No view is written, so text, images and
     * listeners all come from code that uses the public fields of ControllerStreaksBinding.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
