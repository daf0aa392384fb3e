/*
 * Builds the pray-now page binding from an inflated view tree and tracks whether a rebind is
 * pending. The static table gives each view id a slot, and mapBindings fills an array of those
 * slots from the tree. The private constructor then hands the slots to the parent as typed views.
 * With no variables or observed fields, rebinding only sets and clears one dirty flag.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

/**
 * Binding for the guided pray-now page layout: every view with an id under a ConstraintLayout
 * root, no includes and no variables.
 */
public class ControllerGuidedPrayNowPageBindingImpl extends ControllerGuidedPrayNowPageBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        // Slot 0 is kept for the root, so the eleven ids take slots 1 to 11 and mapBindings needs
        // an array of 12 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.headerBackground, 1);
        sViewsWithIds.put(R.id.tvHeaderType, 2);
        sViewsWithIds.put(R.id.tvHeaderName, 3);
        sViewsWithIds.put(R.id.scrollView, 4);
        sViewsWithIds.put(R.id.layoutPrayer, 5);
        sViewsWithIds.put(R.id.tvPrayerTitle, 6);
        sViewsWithIds.put(R.id.layoutPrayerFor, 7);
        sViewsWithIds.put(R.id.divider, 8);
        sViewsWithIds.put(R.id.tvPrayerDescription, 9);
        sViewsWithIds.put(R.id.btnShowHideDescription, 10);
        sViewsWithIds.put(R.id.btnViewImages, 11);
    }

    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, so the binding reads as dirty before the constructor reaches
     * invalidateAll; after that only bit 0x1 is used.
     */
    private long mDirtyFlags = -1L;

    public ControllerGuidedPrayNowPageBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ControllerGuidedPrayNowPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because nothing is observed. The casts reorder slots into the
        // parent's parameter order: slot 10 becomes btnShowHideDescription, the first view
        // argument, and slot 6 becomes tvPrayerTitle, the last.
        super(bindingComponent, root, 0
            , (Button) bindings[10]
            , (Button) bindings[11]
            , (View) bindings[8]
            , (View) bindings[1]
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[7]
            , (ScrollView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[9]
            , (TextView) bindings[6]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root view's tag once mapBindings has read it. setRootTag then records this
        // binding on the root so it can be found from the view later.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, so the first binding pass runs even
        // though no variable is ever set.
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
