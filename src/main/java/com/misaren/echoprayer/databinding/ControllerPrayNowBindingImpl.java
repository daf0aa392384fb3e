/*
 * Binds the pray-now layout by letting mapBindings collect the root and fifteen id-bearing views
 * into a sixteen-slot array in one tree walk, then casting each slot into
 * ControllerPrayNowBinding's fields. The constructor keeps the root as rootLayout, moves the
 * root's tag over to this binding through setRootTag and calls invalidateAll, which sets the dirty
 * flag and requests a rebind. The layout declares no variables and observes no fields, so
 * executeBindings only clears the flag.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.cloversites.echo.R;
import com.misaren.widget.LoadingIndicatorView;

/**
 * Binding for the pray-now layout: every view with an id under a ConstraintLayout root, no
 * includes and no variables.
 */
public class ControllerPrayNowBindingImpl extends ControllerPrayNowBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        // Slots 1 to 15 follow the order the ids are listed in. A new view needs the next free
        // slot and a larger array size in the constructor below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.btnFinishPraying, 2);
        sViewsWithIds.put(R.id.emptyViewHeader, 3);
        sViewsWithIds.put(R.id.tvHeaderType, 4);
        sViewsWithIds.put(R.id.tvHeaderName, 5);
        sViewsWithIds.put(R.id.tvEmptyView, 6);
        sViewsWithIds.put(R.id.btnAddPrayer, 7);
        sViewsWithIds.put(R.id.tvAddAPrayer, 8);
        sViewsWithIds.put(R.id.btnEditPrayer, 9);
        sViewsWithIds.put(R.id.footer, 10);
        sViewsWithIds.put(R.id.btnPrayerList, 11);
        sViewsWithIds.put(R.id.btnPlayPause, 12);
        sViewsWithIds.put(R.id.tvTimer, 13);
        sViewsWithIds.put(R.id.btnTimer, 14);
        sViewsWithIds.put(R.id.progressBar, 15);
    }

    private final ConstraintLayout rootLayout;
    /**
     * Has all bits set at construction and becomes 0x1 after invalidateAll. Every access to it is
     * made under this instance's lock.
     */
    private long mDirtyFlags = -1L;

    public ControllerPrayNowBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Sixteen slots: index 0 holds the root and indexes 1 to 15 hold the ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ControllerPrayNowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four ImageButtons, two Buttons and five TextViews share types, so a wrong slot number
        // would pass the cast but bind the field to another view. For example, tvHeaderName must
        // take slot 5 and tvHeaderType slot 4.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[7]
            , (Button) bindings[9]
            , (Button) bindings[2]
            , (ImageButton) bindings[12]
            , (ImageButton) bindings[11]
            , (ImageButton) bindings[14]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[10]
            , (LoadingIndicatorView) bindings[15]
            , (TextView) bindings[8]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (TextView) bindings[13]
            , (ViewPager) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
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
        // Reports success for any id while storing nothing, because no variable exists to set.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
