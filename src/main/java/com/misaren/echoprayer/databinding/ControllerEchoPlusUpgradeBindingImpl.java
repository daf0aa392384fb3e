/*
 * Binds the upgrade screen's ScrollView-rooted layout to its base binding by finding seventeen
 * views by id. The static table gives each id a slot from 1 to 17. mapBindings fills an 18-entry
 * array with the root at slot 0, and the private constructor reorders those slots into the base
 * class's alphabetical parameters. With no variables or includes, the remaining methods only set,
 * test and clear one dirty flag.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ControllerEchoPlusUpgradeBindingImpl extends ControllerEchoPlusUpgradeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots run from 1 to 17, because slot 0 is reserved for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.cloversites.echo.R.id.imgHeaderBackground, 1);
        sViewsWithIds.put(com.cloversites.echo.R.id.btnClose, 2);
        sViewsWithIds.put(com.cloversites.echo.R.id.imgBadge, 3);
        sViewsWithIds.put(com.cloversites.echo.R.id.tvTitle, 4);
        sViewsWithIds.put(com.cloversites.echo.R.id.viewPager, 5);
        sViewsWithIds.put(com.cloversites.echo.R.id.pageIndicator, 6);
        sViewsWithIds.put(com.cloversites.echo.R.id.tvHeaderDetail, 7);
        sViewsWithIds.put(com.cloversites.echo.R.id.btnLearnMore, 8);
        sViewsWithIds.put(com.cloversites.echo.R.id.tvPurchaseTitle, 9);
        sViewsWithIds.put(com.cloversites.echo.R.id.btnPurchase, 10);
        sViewsWithIds.put(com.cloversites.echo.R.id.purchaseSpinner, 11);
        sViewsWithIds.put(com.cloversites.echo.R.id.tvSavings, 12);
        sViewsWithIds.put(com.cloversites.echo.R.id.barrier, 13);
        sViewsWithIds.put(com.cloversites.echo.R.id.btnRestorePurchases, 14);
        sViewsWithIds.put(com.cloversites.echo.R.id.tvLegaleese, 15);
        sViewsWithIds.put(com.cloversites.echo.R.id.btnTOS, 16);
        sViewsWithIds.put(com.cloversites.echo.R.id.btnPrivacy, 17);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ControllerEchoPlusUpgradeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 covers the root plus the seventeen views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ControllerEchoPlusUpgradeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's field order, so slots are read out of sequence:
        // the barrier comes first from slot 13, and the view pager comes last from slot 5.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[13]
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[16]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (com.misaren.widget.DotPageIndicator) bindings[6]
            , (com.misaren.widget.LoadingIndicatorView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[4]
            , (androidx.viewpager.widget.ViewPager) bindings[5]
            );
        // The root ScrollView is kept only so its tag can be cleared; the base class has no field
        // for it.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after all views are assigned; it sets the flag to 0x1 and schedules the first bind
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero flag makes hasPendingBindings return true until executeBindings
                // runs.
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
        // Returns true for any id and keeps nothing.
        return true;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag is the whole pass, since no view takes a bound value.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
