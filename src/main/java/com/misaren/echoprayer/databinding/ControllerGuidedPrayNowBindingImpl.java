/*
 * Binds the guided pray-now layout by mapping the ConstraintLayout root into slot 0 and twenty-one
 * views with ids into slots 1 to 21 of a twenty-two-element array. The private constructor casts
 * every slot to the type the abstract parent expects and passes them in that parent's parameter
 * order. It then clears the root's layout tag, stores the binding on the root and requests the
 * first rebind. There are no variables and no observed fields, so the binding's only state is
 * mDirtyFlags.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.cloversites.echo.R;
import com.misaren.widget.LoadingIndicatorView;

/**
 * Binding for the guided pray-now layout: every view with an id under a ConstraintLayout root,
 * no includes and no variables.
 */
public class ControllerGuidedPrayNowBindingImpl extends ControllerGuidedPrayNowBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id gets its own slot from 1 to 21. The constructor below reads exactly these
        // indices, so any renumbered entry must be changed there too.
        sViewsWithIds.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.topHeaderFade, 2);
        sViewsWithIds.put(R.id.topFade, 3);
        sViewsWithIds.put(R.id.headerBackground, 4);
        sViewsWithIds.put(R.id.goBack, 5);
        sViewsWithIds.put(R.id.tvHeaderTypeTop, 6);
        sViewsWithIds.put(R.id.tvHeaderNameTop, 7);
        sViewsWithIds.put(R.id.btnFinishPraying, 8);
        sViewsWithIds.put(R.id.emptyViewHeader, 9);
        sViewsWithIds.put(R.id.tvHeaderType, 10);
        sViewsWithIds.put(R.id.tvHeaderName, 11);
        sViewsWithIds.put(R.id.tvEmptyView, 12);
        sViewsWithIds.put(R.id.btnAddPrayer, 13);
        sViewsWithIds.put(R.id.tvAddAPrayer, 14);
        sViewsWithIds.put(R.id.btnEditPrayer, 15);
        sViewsWithIds.put(R.id.footer, 16);
        sViewsWithIds.put(R.id.btnChangeMode, 17);
        sViewsWithIds.put(R.id.btnPlayPause, 18);
        sViewsWithIds.put(R.id.tvTimer, 19);
        sViewsWithIds.put(R.id.btnTimer, 20);
        sViewsWithIds.put(R.id.progressBar, 21);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerGuidedPrayNowBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 22 is the largest slot here, 21, plus one for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ControllerGuidedPrayNowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Traced through: btnAddPrayer, the first parameter, comes from slot 13, btnChangeMode
        // from slot 17, and viewPager, the last, from slot 1. A type mismatch in the layout shows
        // up as a ClassCastException during construction.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[13]
            , (ImageButton) bindings[17]
            , (Button) bindings[15]
            , (Button) bindings[8]
            , (ImageButton) bindings[18]
            , (ImageButton) bindings[20]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[16]
            , (ImageButton) bindings[5]
            , (View) bindings[4]
            , (LoadingIndicatorView) bindings[21]
            , (ImageView) bindings[3]
            , (ImageView) bindings[2]
            , (TextView) bindings[14]
            , (TextView) bindings[12]
            , (TextView) bindings[11]
            , (TextView) bindings[7]
            , (TextView) bindings[10]
            , (TextView) bindings[6]
            , (TextView) bindings[19]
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
                // 0x1 is the only bit used, and any nonzero value makes hasPendingBindings report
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
        // Ignores both arguments and reports success for any id.
        return true;
    }

    @Override
    protected void executeBindings() {
        // Resetting the flags is all a rebind does, since no view property depends on data.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
