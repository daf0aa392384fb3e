/*
 * Builds the prayer timer screen's binding by mapping the inflated layout into four slots and
 * passing the views to the superclass. The root goes to slot 0 and the title, dial and button to
 * slots 1 to 3, as the id table assigns. There is no include and no variable, so rebinding only
 * toggles mDirtyFlags. invalidateAll sets the flag and requests a rebind, hasPendingBindings
 * reports whether it is non-zero, and executeBindings clears it without touching any view.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.TimerDial;

public class ControllerPrayerTimerBindingImpl extends ControllerPrayerTimerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        // No included layouts, so mapBindings gets null here and only the id table assigns slots.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.timerDial, 2);
        sViewsWithIds.put(R.id.btnPrayNow, 3);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerPrayerTimerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 4 covers slot 0 plus the three ids mapped above; any new id needs a larger
        // count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ControllerPrayerTimerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing observable is registered, which matches onFieldChange
        // always returning false. R.id.btnPrayNow maps to 3, so bindings[3] is the Button passed
        // first.
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (TimerDial) bindings[2]
            , (TextView) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after the root is tagged so that the first executePendingBindings finds work to do.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value 0x1 only needs to be non-zero for hasPendingBindings to report pending
                // work.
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
            // Clearing the flag under the lock is the whole rebind; no view is updated.
            mDirtyFlags = 0;
        }
    }
}
