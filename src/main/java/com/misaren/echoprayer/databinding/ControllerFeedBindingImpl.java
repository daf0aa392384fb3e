/*
 * Binds the feed layout, whose ConstraintLayout root sits at slot 0. It finds the refresh layout,
 * the RecyclerView and the bottom button container by id at slots 1 to 3 and hands them to
 * ControllerFeedBinding. invalidateAll sets the dirty flag, hasPendingBindings reads it and
 * executeBindings clears it, setting no view values because the layout binds no data.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ControllerFeedBindingImpl extends ControllerFeedBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cloversites.echo.R.id.swipeRefreshLayout, 1);
        sViewsWithIds.put(com.cloversites.echo.R.id.recyclerView, 2);
        sViewsWithIds.put(com.cloversites.echo.R.id.bottomButtonLayout, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ControllerFeedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 entries: the root plus the three views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ControllerFeedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in reverse of their numbering, 3, 2, 1, to match the base constructor's
        // field order.
        super(bindingComponent, root, 0
            , (com.misaren.widget.BottomButtonContainer) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.misaren.widget.SwipeRefreshLayout) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Must follow the field assignments; it sets the flag to 0x1 and schedules a bind.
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
        // Nothing observable is registered, so this never asks for a rebind.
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
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
