/*
 * Builds the binding for choosing a prayer for a reminder. The layout's root view is itself the
 * RecyclerView, so mapping yields a single slot that serves as both root and list. With no
 * includes, variables or observed fields, invalidateAll, hasPendingBindings and executeBindings
 * only set, test and clear mDirtyFlags.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class ControllerSelectPrayerForReminderBindingImpl extends ControllerSelectPrayerForReminderBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        // Both tables are null because the root is the only mapped view, and mapBindings places it
        // in slot 0.
        sIncludes = null;
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1L;

    public ControllerSelectPrayerForReminderBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot is enough because the root is the only view captured.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ControllerSelectPrayerForReminderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[0] is the root, passed as recyclerView, which is why there is no separate root
        // layout field.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[0]
            );
        // Clearing the list's tag clears the root's tag, as they are the same view; setRootTag
        // then stores this binding on it.
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Non-zero marks pending work for hasPendingBindings.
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
        // Reports every id as handled while storing nothing.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the entire rebind here.
            mDirtyFlags = 0;
        }
    }
}
