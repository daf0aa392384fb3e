/*
 * Builds the binding for the feed image picker row: mapBindings fills a 3-slot array, and the
 * private constructor casts the two views with ids into RowFeedImageBinding's fields and attaches
 * this binding to the ConstraintLayout root. Afterwards mDirtyFlags, guarded by the instance lock,
 * is the only state: invalidateAll sets it and executeBindings clears it.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

/**
 * Binding for row_feed_image.xml: 2 views with ids under a ConstraintLayout root; no includes and
 * no variables.
 */
public class RowFeedImageBindingImpl extends RowFeedImageBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The root takes slot 0, so imageView and btnAddRemove use 1 and 2, which gives the array
        // size of 3 passed below.
        sViewsWithIds.put(R.id.imageView, 1);
        sViewsWithIds.put(R.id.btnAddRemove, 2);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public RowFeedImageBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private RowFeedImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[2] comes first because the superclass constructor takes btnAddRemove before
        // imageView; the order follows that signature, not the slot numbers.
        super(bindingComponent, root, 0
            , (Button) bindings[2]
            , (ImageView) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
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
        // Returns true for any variable id and keeps nothing.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
