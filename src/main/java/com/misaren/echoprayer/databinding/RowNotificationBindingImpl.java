/*
 * Builds a RowNotificationBinding by mapping an inflated row into a six-slot array, with the
 * RelativeLayout root at slot 0 and the five id-bearing views at slots 1 to 5. It then passes the
 * views up in the parent's parameter order. With no variables or observed fields, its binding
 * cycle only sets, reports and clears a single dirty flag.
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

/**
 * Binding implementation for row_notification.xml.
 */
public class RowNotificationBindingImpl extends RowNotificationBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgIcon, 1);
        sViewsWithIds.put(R.id.notificationDot, 2);
        sViewsWithIds.put(R.id.tvAction, 3);
        sViewsWithIds.put(R.id.tvTitle, 4);
        sViewsWithIds.put(R.id.tvInfo, 5);
    }

    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1L;

    public RowNotificationBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RowNotificationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order and parameter order differ here. tvInfo takes slot 5 and tvTitle slot 4, so
        // slot 5 is passed before slot 4 to match the parent's tvInfo, tvTitle parameters;
        // swapping them would put the title text in the info view.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (NotificationDot) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks pending work; 0x1 is the only bit this binding sets.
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
