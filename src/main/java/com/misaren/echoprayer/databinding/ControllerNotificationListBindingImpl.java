/*
 * Binds the notification list layout by collecting its four id-bearing views into an array with
 * mapBindings and passing them, cast and reordered, to ControllerNotificationListBinding. The root
 * sits in slot 0 and is kept as rootLayout, after which the constructor records the binding on the
 * root and marks it dirty. Nothing is bound to data, so the dirty flag is the only state:
 * invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cloversites.echo.R;
import com.misaren.widget.SwipeRefreshLayout;

/**
 * Binding for the notification list layout: four views with ids under a ConstraintLayout root,
 * no includes and no variables.
 */
public class ControllerNotificationListBindingImpl extends ControllerNotificationListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        // Each id's slot must be distinct and below the array size of 5 used below, because slot 0
        // belongs to the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swipeRefreshLayout, 1);
        sViewsWithIds.put(R.id.recyclerView, 2);
        sViewsWithIds.put(R.id.imgEmptyBubble, 3);
        sViewsWithIds.put(R.id.tvEmptyList, 4);
    }

    private final ConstraintLayout rootLayout;
    /**
     * Keeps all bits set until the constructor's invalidateAll sets it to 0x1. Any nonzero value
     * means a rebind is pending.
     */
    private long mDirtyFlags = -1L;

    public ControllerNotificationListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ControllerNotificationListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts reorder slots into name order, so imgEmptyBubble comes from slot 3 and
        // swipeRefreshLayout from slot 1. A view of another type under one of these ids fails here
        // with ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[3]
            , (RecyclerView) bindings[2]
            , (SwipeRefreshLayout) bindings[1]
            , (TextView) bindings[4]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on the root.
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
        // Returns false for every field change, since the base was given a count of 0 observable
        // fields.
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
