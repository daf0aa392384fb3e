/*
 * Builds a RowPrayerBinding by mapping an inflated row into six slots. Slot 0, the root, is cast
 * to SwipeRevealLayout and passed up as a public field instead of being kept in a private root
 * field. Slots 1 to 5 hold the content container, drag handle, title, share count and dot. As no
 * variables or observed fields exist, binding only sets, reports and clears a dirty flag.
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
import com.misaren.widget.SwipeRevealLayout;

/**
 * Binding implementation for row_prayer.xml.
 */
public class RowPrayerBindingImpl extends RowPrayerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swipeViewContent, 1);
        sViewsWithIds.put(R.id.imgDragHandle, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.tvShareCount, 4);
        sViewsWithIds.put(R.id.notificationDot, 5);
    }

    private long mDirtyFlags = -1L;

    public RowPrayerBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RowPrayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, so slots 2, 5, 0, 1, 4 and 3 go to the
        // drag handle, dot, swipe layout, content, share count and title.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (NotificationDot) bindings[5]
            , (SwipeRevealLayout) bindings[0]
            , (LinearLayout) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        // Uses the inherited field, which the super call has already set to the root, to clear its
        // tag before setRootTag records this binding.
        this.swipeRevealLayout.setTag(null);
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
