/*
 * Builds a RowNavDrawerBinding from an inflated row by having the data binding library map the
 * views into a nine-slot array. Slots 1 to 8 go to the parent constructor and slot 0 is kept as
 * the root. The layout declares no variables or observed fields, so binding work comes down to one
 * dirty flag: invalidateAll sets it and requests a rebind, hasPendingBindings reports it and
 * executeBindings clears it.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.NotificationDot;

/**
 * Binding implementation for row_nav_drawer.xml.
 */
public class RowNavDrawerBindingImpl extends RowNavDrawerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        // Maps each view id to its slot in the binding array; slot 0 is reserved for the root, so
        // the eight ids take slots 1 to 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dividerTop, 1);
        sViewsWithIds.put(R.id.rowRoot, 2);
        sViewsWithIds.put(R.id.menuIcon, 3);
        sViewsWithIds.put(R.id.moreLay, 4);
        sViewsWithIds.put(R.id.moreIcon, 5);
        sViewsWithIds.put(R.id.tvTitle, 6);
        sViewsWithIds.put(R.id.notificationDot, 7);
        sViewsWithIds.put(R.id.dividerBottom, 8);
    }

    private final LinearLayout rootLayout;
    /**
     * Starts with every bit set so the binding counts as pending until executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public RowNavDrawerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 9 is the root plus the eight mapped ids; a smaller size would leave no slot for
        // dividerBottom at index 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private RowNavDrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[8]
            , (View) bindings[1]
            , (ImageView) bindings[3]
            , (ImageView) bindings[5]
            , (FrameLayout) bindings[4]
            , (NotificationDot) bindings[7]
            , (LinearLayout) bindings[2]
            , (TextView) bindings[6]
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
