/*
 * Wraps the static not-enough-data TextView in a binding with no child views: mapBindings fills a
 * 1-slot array holding only the root. The constructor keeps that root, tags it with this binding
 * and marks the binding dirty. Rebinds have nothing to update and just reset mDirtyFlags.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for row_feed_not_enough_data.xml: no views with ids under a TextView root; no includes
 * and no variables.
 */
public class RowFeedNotEnoughDataBindingImpl extends RowFeedNotEnoughDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        // Null because no view in the layout has an id to map; the root still lands in slot 0.
        sViewsWithIds = null;
    }

    private final TextView rootLayout;
    private long mDirtyFlags = -1L;

    public RowFeedNotEnoughDataBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private RowFeedNotEnoughDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only the root and a zero observable-field count go up, since RowFeedNotEnoughDataBinding
        // has no view fields.
        super(bindingComponent, root, 0);
        this.rootLayout = (TextView) bindings[0];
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
        // Accepts every variable id with true and stores nothing.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
