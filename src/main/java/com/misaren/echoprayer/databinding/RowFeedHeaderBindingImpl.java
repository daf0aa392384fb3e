/*
 * Builds the feed header binding by finding its views once and handing them to
 * RowFeedHeaderBinding. The public constructor has mapBindings fill a 14-slot array through
 * sViewsWithIds. The private one casts the slots into fields, stores this binding on the root and
 * calls invalidateAll. The layout has no variables or observable fields, so the dirty flag is the
 * only state, and a rebind just clears it.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.ParallaxImageView;

/**
 * Binding for row_feed_header.xml: 13 views with ids under a LinearLayout root; no includes and no
 * variables.
 */
public class RowFeedHeaderBindingImpl extends RowFeedHeaderBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        // Ids map to slots 1 through 13 because slot 0 of the bindings array holds the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgBanner, 1);
        sViewsWithIds.put(R.id.parallexShade, 2);
        sViewsWithIds.put(R.id.imgIcon, 3);
        sViewsWithIds.put(R.id.tvTitle, 4);
        sViewsWithIds.put(R.id.tvCreator, 5);
        sViewsWithIds.put(R.id.tvDescription, 6);
        sViewsWithIds.put(R.id.tvUrl, 7);
        sViewsWithIds.put(R.id.imgPin, 8);
        sViewsWithIds.put(R.id.tvLocation, 9);
        sViewsWithIds.put(R.id.btnFollowerCount, 10);
        sViewsWithIds.put(R.id.btnFollowingEdit, 11);
        sViewsWithIds.put(R.id.btnMute, 12);
        sViewsWithIds.put(R.id.btnShare, 13);
    }

    private final LinearLayout rootLayout;
    /**
     * Holds -1 only until the constructor's invalidateAll sets it to 1; 0 means no rebind is
     * pending.
     */
    private long mDirtyFlags = -1L;

    public RowFeedHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private RowFeedHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot its id was mapped to: bindings[10] is btnFollowerCount because
        // R.id.btnFollowerCount maps to 10. A type mismatch throws ClassCastException here.
        super(bindingComponent, root, 0
            , (Button) bindings[10]
            , (Button) bindings[11]
            , (ImageButton) bindings[12]
            , (Button) bindings[13]
            , (ParallaxImageView) bindings[1]
            , (ImageView) bindings[3]
            , (ImageView) bindings[8]
            , (View) bindings[2]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[9]
            , (TextView) bindings[4]
            , (TextView) bindings[7]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag mapBindings read from the root before setRootTag records this binding on
        // it.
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
            // Cleared under the same lock invalidateAll sets it with; no view needs updating.
            mDirtyFlags = 0;
        }
    }
}
