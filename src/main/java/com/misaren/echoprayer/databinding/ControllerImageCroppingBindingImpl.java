/*
 * Builds the image cropping binding from an inflated view tree. mapBindings uses the static id
 * table to fill a four-entry array: the root at slot 0 and the crop view, blocking view and
 * progress indicator at slots 1 to 3. The private constructor passes those slots to the parent as
 * typed fields. Because nothing is bound, the only rebind state is one dirty flag.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.LoadingIndicatorView;
import com.yalantis.ucrop.view.UCropView;

/**
 * Binding for the image cropping layout: three views with ids under a ConstraintLayout root, no
 * includes and no variables.
 */
public class ControllerImageCroppingBindingImpl extends ControllerImageCroppingBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // cropView takes slot 1 although the parent lists blockingView first. The count 4 passed
        // to mapBindings covers these three views plus the root.
        sViewsWithIds.put(R.id.cropView, 1);
        sViewsWithIds.put(R.id.blockingView, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerImageCroppingBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ControllerImageCroppingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[2]
            , (UCropView) bindings[1]
            , (LoadingIndicatorView) bindings[3]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets only bit 0x1 under the lock; requestRebind runs after the lock is released.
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
        // Reports any variable id as set although none is stored, so callers get true and nothing
        // changes.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
