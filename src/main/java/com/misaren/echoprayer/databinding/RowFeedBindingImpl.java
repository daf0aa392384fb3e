/*
 * Builds a feed-row binding by having mapBindings collect the root and four views by id into a
 * five-slot array, then handing those views to the parent in its parameter order. No variables or
 * observables exist, so the one rebind started at construction only clears mDirtyFlags, and the
 * views stay as inflated until callers set them through the parent's fields.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.NotificationDot;

/**
 * Binding for row_feed.xml: 4 views with ids under a LinearLayout root; no includes and no
 * variables.
 */
public class RowFeedBindingImpl extends RowFeedBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgIcon, 1);
        sViewsWithIds.put(R.id.tvFeedName, 2);
        sViewsWithIds.put(R.id.tvFeedCreator, 3);
        // Each index is the slot this id's view takes in the array, 1 to 4; slot 0 is the root.
        sViewsWithIds.put(R.id.notificationDot, 4);
    }

    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public RowFeedBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private RowFeedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The views are passed in the parent's order, not slot order: slot 1 imgIcon, slot 4
        // notificationDot, slot 3 tvFeedCreator, slot 2 tvFeedName. Swapping slots 2 and 3 would
        // still compile but would put the name and the creator in each other's places.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (NotificationDot) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.rootLayout = (LinearLayout) bindings[0];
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
