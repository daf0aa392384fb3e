/*
 * Binds the feed tour layout into a five-slot array from mapBindings. Slot 0 is the
 * ConstraintLayout root, kept as mboundView0, and the pager, indicator and two buttons sit at
 * slots 1 to 4 from their ID entries. The constructor reorders them to match the base class: slots
 * 3 and 4 for the buttons, then slot 2, then slot 1. With no variables or observable fields,
 * invalidateAll, hasPendingBindings and executeBindings only set, test and clear mDirtyFlags under
 * the instance lock.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

public class ControllerCreateFeedTourBindingImpl extends ControllerCreateFeedTourBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.pageIndicator, 2);
        sViewsWithIds.put(R.id.btnCreateFeed, 3);
        sViewsWithIds.put(R.id.btnInviteToCreateFeed, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ControllerCreateFeedTourBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: index 0 for the root plus the four ID entries, whose highest index is 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ControllerCreateFeedTourBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (com.misaren.widget.DotPageIndicator) bindings[2]
            , (androidx.viewpager.widget.ViewPager) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's mapping tag before setRootTag links this binding to the root view.
        this.mboundView0.setTag(null);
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
