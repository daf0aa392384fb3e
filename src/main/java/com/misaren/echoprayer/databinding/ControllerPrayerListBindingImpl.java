/*
 * Binds the prayer list screen's layout to typed fields. The public constructor walks the inflated
 * view tree once with mapBindings. The two static tables place the root at slot 0, the included
 * banner binding at slot 1 and five id'd views at slots 2 to 6. The private constructor then casts
 * the slots and passes them to the superclass. The only state is mDirtyFlags: invalidateAll sets
 * it, hasPendingBindings reads it and executeBindings clears it, and each of these also acts on
 * the banner binding so both stay in step.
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
import com.misaren.widget.BottomButtonContainer;
import com.misaren.widget.EmptyView;
import com.misaren.widget.SwipeRefreshLayout;

public class ControllerPrayerListBindingImpl extends ControllerPrayerListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        // The size 7 matches the array size passed to mapBindings. The include entry ties the
        // row_banner layout found under the root (slot 0) to slot 1, which the private constructor
        // casts to RowBannerBinding.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, 
            new String[] {"row_banner"},
            new int[] {1},
            new int[] {R.layout.row_banner});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.emptyView, 2);
        sViewsWithIds.put(R.id.imgEmptyViewArrow, 3);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
        sViewsWithIds.put(R.id.bottomButtonLayout, 6);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerPrayerListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ControllerPrayerListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot the tables assigned. For example, R.id.bottomButtonLayout is
        // put at 6, so bindings[6] becomes the BottomButtonContainer. Changing a table index
        // without the matching cast here gives a ClassCastException or the wrong view.
        super(bindingComponent, root, 1
            , (RowBannerBinding) bindings[1]
            , (BottomButtonContainer) bindings[6]
            , (EmptyView) bindings[2]
            , (ImageView) bindings[3]
            , (RecyclerView) bindings[5]
            , (SwipeRefreshLayout) bindings[4]
            );
        // Marks the banner as contained by this binding, so a rebind it requests is routed through
        // this binding instead of being scheduled on its own.
        setContainedBinding(this.bannerView);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag the root carried for mapping; setRootTag then stores this binding on the
        // root view so it can be looked up from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starts with everything pending so the first pass runs. This needs bannerView already
        // set, because invalidateAll calls into it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Any non-zero value means pending, because hasPendingBindings only tests against zero and
        // executeBindings resets to zero. The lock keeps this write from interleaving with
        // executeBindings clearing the flag.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Invalidating the banner here means the executeBindingsOn call below redraws it in the
        // same pass.
        bannerView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the banner counts as pending here even when this binding's own flags are
        // zero.
        if (bannerView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns true for every id and stores nothing; no variable changes what executeBindings
        // does.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Nothing of its own is bound, so the rebind consists only of running the banner's pending
        // bindings.
        executeBindingsOn(bannerView);
    }
}
