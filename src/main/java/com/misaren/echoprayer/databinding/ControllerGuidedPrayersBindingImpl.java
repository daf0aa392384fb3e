/*
 * Builds the guided prayers binding from an inflated view tree. A static id-to-slot table drives
 * mapBindings, which fills a five-entry array with the root at slot 0 and the four id views after
 * it. The private constructor passes those slots to the parent as typed fields. A single dirty
 * flag, set by invalidateAll and cleared by executeBindings, is the only rebind state, since the
 * layout has no variables.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cloversites.echo.R;
import com.misaren.widget.SwipeRefreshLayout;

/**
 * Binding for the guided prayers layout: four views with ids under a ConstraintLayout root, no
 * includes and no variables.
 */
public class ControllerGuidedPrayersBindingImpl extends ControllerGuidedPrayersBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots run 1 to 4 in this order. The constructor's casts depend on these numbers, so
        // changing one means changing its cast as well.
        sViewsWithIds.put(R.id.swipeRefreshLayout, 1);
        sViewsWithIds.put(R.id.recyclerView, 2);
        sViewsWithIds.put(R.id.footer, 3);
        sViewsWithIds.put(R.id.feedbackBtn, 4);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerGuidedPrayersBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ControllerGuidedPrayersBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // feedbackBtn is slot 4 but the first view argument, because the parent takes views in
        // field-name order.
        super(bindingComponent, root, 0
            , (Button) bindings[4]
            , (LinearLayout) bindings[3]
            , (RecyclerView) bindings[2]
            , (SwipeRefreshLayout) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves the flag set and a rebind requested, so hasPendingBindings reports true until the
        // first pass clears it.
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
