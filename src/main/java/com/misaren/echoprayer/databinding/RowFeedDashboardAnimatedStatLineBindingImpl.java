/*
 * Builds the animated stat-line binding from a three-slot array that mapBindings fills with the
 * root and two views found by id. Both views go to the parent, which exposes them to callers. No
 * data is bound here, so the only state is mDirtyFlags: set at construction, cleared by the single
 * executeBindings pass.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.AnimatedCountTextView;

/**
 * Binding for row_feed_dashboard_animated_stat_line.xml: 2 views with ids under a LinearLayout
 * root; no includes and no variables.
 */
public class RowFeedDashboardAnimatedStatLineBindingImpl extends RowFeedDashboardAnimatedStatLineBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // tvValue takes slot 1 and tvLabel slot 2, so the constructor reads them in reverse order
        // to match the parent's (label, value) parameters.
        sViewsWithIds.put(R.id.tvValue, 1);
        sViewsWithIds.put(R.id.tvLabel, 2);
    }

    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public RowFeedDashboardAnimatedStatLineBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root at 0 plus the two views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private RowFeedDashboardAnimatedStatLineBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (AnimatedCountTextView) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock stops this write, the read in hasPendingBindings and the reset in
        // executeBindings from interleaving if they run on different threads.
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
