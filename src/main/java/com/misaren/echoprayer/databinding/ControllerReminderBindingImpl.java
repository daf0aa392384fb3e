/*
 * Builds the reminder screen's binding by mapping the inflated layout into nine slots: the root at
 * 0 and eight id'd views at 1 to 8. The private constructor casts each slot to its field's type
 * and passes them to the superclass. There is no include and no variable. mDirtyFlags is set by
 * invalidateAll, read by hasPendingBindings and cleared by executeBindings, and no view is ever
 * updated from it.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.BottomButtonContainer;

public class ControllerReminderBindingImpl extends ControllerReminderBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        // No included layouts, so slot numbers come from the id table alone.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.tvWhatToPrayForLabel, 2);
        sViewsWithIds.put(R.id.btnWhatToPrayFor, 3);
        sViewsWithIds.put(R.id.dividerWhatToPrayFor, 4);
        sViewsWithIds.put(R.id.btnNextReminderDate, 5);
        sViewsWithIds.put(R.id.btnNextReminderTime, 6);
        sViewsWithIds.put(R.id.btnRepeating, 7);
        sViewsWithIds.put(R.id.bottomButtonLayout, 8);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerReminderBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Nine slots: one for the root plus the eight ids put in the table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ControllerReminderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order. For example, the first one,
        // bottomButtonLayout, comes from slot 8, and btnNextReminderDate from slot 5, as the id
        // table assigns.
        super(bindingComponent, root, 0
            , (BottomButtonContainer) bindings[8]
            , (Button) bindings[5]
            , (Button) bindings[6]
            , (Button) bindings[7]
            , (Button) bindings[3]
            , (View) bindings[4]
            , (ScrollView) bindings[1]
            , (TextView) bindings[2]
            );
        // Slot 0 is the layout root. The cast requires that root to be a ConstraintLayout,
        // otherwise it fails here.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding pending once the root is tagged, so the first pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value counts as pending, because hasPendingBindings compares only
                // with zero.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns true for every id and keeps nothing.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flag ends the pending state; no view is changed.
            mDirtyFlags = 0;
        }
    }
}
