/*
 * Builds the notification sending screen's binding by mapping the layout into six slots. The root
 * ScrollView goes to slot 0, and the title, subtitle, prayer-for container, send button and close
 * button go to 1 to 5. There are no includes, variables or observed fields, so mDirtyFlags is the
 * only state. invalidateAll sets it, hasPendingBindings tests it and executeBindings clears it.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

public class ControllerSendNotificationsBindingImpl extends ControllerSendNotificationsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        // No includes, so only the id table assigns slots.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.tvSubtitle, 2);
        sViewsWithIds.put(R.id.layoutPrayerFor, 3);
        sViewsWithIds.put(R.id.btnSendNotification, 4);
        sViewsWithIds.put(R.id.btnClose, 5);
    }

    /**
     * The root here is a ScrollView rather than a ConstraintLayout.
     */
    private final ScrollView rootScrollView;
    private long mDirtyFlags = -1L;

    public ControllerSendNotificationsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots: the root plus five ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ControllerSendNotificationsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order reverses the slots. btnClose, slot 5, comes first, and tvTitle, slot 1,
        // comes last.
        super(bindingComponent, root, 0
            , (Button) bindings[5]
            , (Button) bindings[4]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // The cast requires the layout's root to be a ScrollView, otherwise it fails here.
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        setRootTag(root);
        // Runs after tagging the root so the first pass has work pending.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Non-zero is what hasPendingBindings looks for.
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
        // Returns true for every id while keeping nothing.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flag under the lock is the whole rebind; no view is changed.
            mDirtyFlags = 0;
        }
    }
}
