/*
 * Creates the invitation row binding: mapBindings collects the root and the five views with ids
 * into a 6-slot array, and the private constructor casts them into RowFeedInvitationBinding's
 * fields. It then tags the LinearLayout root with this binding and schedules a first rebind. The
 * layout binds no expressions, so rebinds only reset mDirtyFlags.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

/**
 * Binding for row_feed_invitation.xml: 5 views with ids under a LinearLayout root; no includes and
 * no variables.
 */
public class RowFeedInvitationBindingImpl extends RowFeedInvitationBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots start at 1 because 0 is the root; with five ids the array needs 6 slots.
        sViewsWithIds.put(R.id.tvAction, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.tvInfo, 3);
        sViewsWithIds.put(R.id.btnFollow, 4);
        sViewsWithIds.put(R.id.btnIgnore, 5);
    }

    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public RowFeedInvitationBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RowFeedInvitationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass signature: btnFollow and btnIgnore come from slots 4 and
        // 5, then tvAction from 1, tvInfo from 3 and tvTitle from 2.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[4]
            , (ImageButton) bindings[5]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets mDirtyFlags to 1 and asks for a rebind, so hasPendingBindings reports true until
        // executeBindings runs.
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
        // No observable fields were registered, so any call reports that nothing changed.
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
