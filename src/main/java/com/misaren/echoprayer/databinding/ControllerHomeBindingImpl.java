/*
 * Builds the home screen binding from an inflated view tree. The static table assigns each view id
 * a slot, and mapBindings collects the root and seven views into an eight-entry array. The private
 * constructor casts the slots into the parent's typed fields and then requests a first rebind.
 * Rebinding only sets and clears one dirty flag, because the layout has no variables or observed
 * fields.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.NotificationsButton;

/**
 * Binding for the home layout: seven views with ids under a ConstraintLayout root, no includes
 * and no variables.
 */
public class ControllerHomeBindingImpl extends ControllerHomeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers 1 to 7 follow this listing; slot 0 is the root, hence the count of 8 passed
        // to mapBindings.
        sViewsWithIds.put(R.id.streakCountBackground, 1);
        sViewsWithIds.put(R.id.imgStreakIcon, 2);
        sViewsWithIds.put(R.id.tvStreakCount, 3);
        sViewsWithIds.put(R.id.btnStreak, 4);
        sViewsWithIds.put(R.id.btnNotifications, 5);
        sViewsWithIds.put(R.id.btnPrayNow, 6);
        sViewsWithIds.put(R.id.btnAddPrayer, 7);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ControllerHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example of the reordering: btnAddPrayer is slot 7 yet the first view argument, and
        // btnNotifications comes from slot 5 cast to NotificationsButton.
        super(bindingComponent, root, 0
            , (Button) bindings[7]
            , (NotificationsButton) bindings[5]
            , (Button) bindings[6]
            , (View) bindings[4]
            , (ImageView) bindings[2]
            , (View) bindings[1]
            , (TextView) bindings[3]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's own tag after mapping. setRootTag then records this binding on the
        // root view so it can be looked up from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
