/*
 * Binds the popup alert layout: mapBindings walks the inflated tree once and puts the root and
 * nine id-bearing views into a ten-slot array, which the constructor casts into
 * ControllerPopupAlertBinding's fields. The root is kept as rootLayout, its tag is cleared and
 * replaced by this binding through setRootTag, and invalidateAll marks the binding dirty and
 * requests a rebind. The layout has no variables or observables, so each rebind does nothing but
 * clear the dirty flag.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.LoadingIndicatorView;

/**
 * Binding for the popup alert layout: every view with an id under a ConstraintLayout root, no
 * includes and no variables.
 */
public class ControllerPopupAlertBindingImpl extends ControllerPopupAlertBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        // Slots follow the order the ids are listed in, from 1 for background to 9 for
        // customViewContainer. They must stay distinct and below 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background, 1);
        sViewsWithIds.put(R.id.layoutContent, 2);
        sViewsWithIds.put(R.id.imgIcon, 3);
        sViewsWithIds.put(R.id.tvIcon, 4);
        sViewsWithIds.put(R.id.tvTitle, 5);
        sViewsWithIds.put(R.id.titleDetailDivider, 6);
        sViewsWithIds.put(R.id.tvDetails, 7);
        sViewsWithIds.put(R.id.loadingIndicator, 8);
        sViewsWithIds.put(R.id.customViewContainer, 9);
    }

    private final ConstraintLayout rootLayout;
    /**
     * The value -1 sets all bits until the constructor's invalidateAll narrows it to 0x1.
     * executeBindings then zeroes it, which ends the pending state that hasPendingBindings
     * reports.
     */
    private long mDirtyFlags = -1L;

    public ControllerPopupAlertBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ControllerPopupAlertBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Name order differs from slot order: customViewContainer, the second parameter, comes
        // from slot 9, and layoutContent, the fourth, comes from slot 2. Because tvIcon, tvTitle
        // and tvDetails are all TextViews, swapping two of their slot numbers would attach fields
        // to the wrong views without any cast error.
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (LinearLayout) bindings[9]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[2]
            , (LoadingIndicatorView) bindings[8]
            , (View) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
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
            // Any nonzero flag counts as pending, including the initial 0x1 that the constructor
            // leaves.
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
