/*
 * Builds the binding for the pray-now selection screen by mapping the layout into four slots and
 * passing the button, list and prompt text to the superclass. The root goes to slot 0, and the
 * prompt, button and list go to 1 to 3, as the id table assigns. With no includes, variables or
 * observed fields, the dirty flag is the only state. invalidateAll sets it, hasPendingBindings
 * tests it and executeBindings clears it.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cloversites.echo.R;

public class ControllerSelectPrayerForPrayNowBindingImpl extends ControllerSelectPrayerForPrayNowBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        // No included layouts, so mapBindings gets null for them.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvWhatToPrayFor, 1);
        sViewsWithIds.put(R.id.btnPrayNow, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerSelectPrayerForPrayNowBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus the three ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ControllerSelectPrayerForPrayNowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are in parameter order, so slots are picked out of sequence. btnPrayNow is
        // slot 2 though it is passed first, and tvWhatToPrayFor, slot 1, is passed last.
        super(bindingComponent, root, 0
            , (Button) bindings[2]
            , (RecyclerView) bindings[3]
            , (TextView) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Called last, after the root is tagged, so the first pass has work pending.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value means pending.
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
        // Returns true for every id without storing it.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flag is reset; no view changes.
            mDirtyFlags = 0;
        }
    }
}
