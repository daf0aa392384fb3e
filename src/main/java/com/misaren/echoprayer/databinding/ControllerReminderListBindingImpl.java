/*
 * Builds the reminder list screen's binding by mapping the layout into four slots and handing the
 * empty view, arrow image and RecyclerView to the superclass. The root goes to slot 0 and the
 * three views to 1 to 3, as the id table assigns. Rebinding only toggles mDirtyFlags between
 * invalidateAll, hasPendingBindings and executeBindings, because there are no variables or
 * observed fields.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cloversites.echo.R;
import com.misaren.widget.EmptyView;

public class ControllerReminderListBindingImpl extends ControllerReminderListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        // No includes, so only the id table decides the slots.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.emptyView, 1);
        sViewsWithIds.put(R.id.imgEmptyViewArrow, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerReminderListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 4 is the root plus three ids; it must grow if an id is added to the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ControllerReminderListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Here the cast order matches slot order 1, 2, 3, because the alphabetical parameter order
        // happens to match the id table.
        super(bindingComponent, root, 0
            , (EmptyView) bindings[1]
            , (ImageView) bindings[2]
            , (RecyclerView) bindings[3]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The initial invalidation makes the first executePendingBindings do a pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Non-zero is all that hasPendingBindings checks for.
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
        // No local fields were registered, so there is never a change to react to.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Every id is reported as set, though nothing is stored.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the lock keeps this in step with a concurrent invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
