/*
 * Concrete binding for the featured feed banner page: the constructor maps the four id'd views and
 * the FrameLayout root into an array, forwards them to the parent, then marks the binding dirty
 * and requests a rebind. Later rebinds only reset the dirty flag, as the layout carries no
 * variables or expressions.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

/**
 * Binding for the featured feed banner page: four views with ids under a FrameLayout root, no
 * includes and no variables.
 */
public class PageFeaturedFeedBannerBindingImpl extends PageFeaturedFeedBannerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgBanner, 1);
        sViewsWithIds.put(R.id.imgIcon, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.tvDetail, 4);
    }

    private final FrameLayout rootLayout;
    /**
     * Starts with all 64 bits set, so the binding reads as pending even before invalidateAll
     * narrows it to the single bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public PageFeaturedFeedBannerBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PageFeaturedFeedBannerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // tvTitle sits in slot 3 and tvDetail in slot 4, but the parent takes tvDetail first,
        // hence the swapped indexes.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the marker tag the scan read from the root; setRootTag then attaches this binding
        // to the root view.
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
