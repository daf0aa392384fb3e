/*
 * Resolves the guided prayer row's views for RowPrayerGuidedBinding. The static table gives the
 * six id'd views slots 1 to 6, and mapBindings fills a seven-slot array whose slot 0 is the
 * SwipeRevealLayout root. The private constructor passes the slots in the superclass's parameter
 * order and then schedules a rebind. With no variables or observed fields, each rebind only resets
 * mDirtyFlags.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.NotificationDot;
import com.misaren.widget.SwipeRevealLayout;

/**
 * Binding implementation for row_prayer_guided.xml.
 */
public class RowPrayerGuidedBindingImpl extends RowPrayerGuidedBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Numbering starts at 1 because the root, which needs no entry, takes slot 0.
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.tvDescription, 2);
        sViewsWithIds.put(R.id.tvShareCount, 3);
        sViewsWithIds.put(R.id.notificationDot, 4);
        sViewsWithIds.put(R.id.prayParentBtn, 5);
        sViewsWithIds.put(R.id.prayBtn, 6);
    }

    /**
     * Starting with all bits set marks the row as pending before its first rebind.
     */
    private long mDirtyFlags = -1L;

    public RowPrayerGuidedBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 7 is the root plus the six mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private RowPrayerGuidedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to fit the signature. For example, notificationDot is bindings[4]
        // but is passed first, and tvTitle is bindings[1] but is passed last.
        super(bindingComponent, root, 0
            , (NotificationDot) bindings[4]
            , (ImageView) bindings[6]
            , (RelativeLayout) bindings[5]
            , (SwipeRevealLayout) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            );
        // The root here is the swipe layout, so its tag is cleared through the inherited field and
        // no separate root field is kept.
        this.swipeRevealLayout.setTag(null);
        setRootTag(root);
        // This is called after every field is assigned, because it schedules executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is ever used after construction.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flags are non-zero from construction until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so this never asks for a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Any variable id is accepted and ignored.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The rebind changes no view; it only marks the row as clean.
            mDirtyFlags = 0;
        }
    }
}
