/*
 * Binds the notifications flow layout, whose root is itself one of the exposed fields. mapBindings
 * fills four slots, with the id-bearing root in slot 0 and the three child views after it. The
 * constructor passes slot 0 as notificationListFlowRoot instead of keeping a separate root field.
 * The layout has no variables, so executeBindings only clears the dirty flag that invalidateAll
 * sets.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bluelinelabs.conductor.ChangeHandlerFrameLayout;
import com.cloversites.echo.R;

/**
 * Binding for the notifications flow layout: a ConstraintLayout root with an id and three views
 * with ids, no includes and no variables.
 */
public class ControllerNotificationListFlowBindingImpl extends ControllerNotificationListFlowBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        // The root's own id is not listed here because it reaches slot 0 as the binding root. The
        // listed slots run from 1 to 3 within the array of 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backgroundView, 1);
        sViewsWithIds.put(R.id.notificationsToolbar, 2);
        sViewsWithIds.put(R.id.notificationsContentView, 3);
    }

    private long mDirtyFlags = -1L;

    public ControllerNotificationListFlowBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ControllerNotificationListFlowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root, doubles as the notificationListFlowRoot field. The other three views
        // are cast in name order, so, for example, the toolbar comes from slot 2.
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (ConstraintLayout) bindings[0]
            , (ChangeHandlerFrameLayout) bindings[3]
            , (Toolbar) bindings[2]
            );
        // Uses the field that super filled, because this class keeps no separate root reference.
        // Clearing its tag comes before setRootTag stores this binding there.
        this.notificationListFlowRoot.setTag(null);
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
        // Returns true for any id and stores nothing, because this layout declares no variables.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
