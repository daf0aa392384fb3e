/*
 * Binds the group messaging layout, whose GroupMessagingLayout in slot 1 holds an included
 * row_banner layout. mapBindings fills a ten-slot array, creating the banner's own
 * RowBannerBinding in slot 2 and placing the views with ids in slots 3 to 9. The banner is
 * registered as a contained binding. Invalidation, pending checks and rebinds of this binding
 * therefore also reach the banner.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cloversites.echo.R;
import com.misaren.widget.GroupMessagingLayout;
import com.misaren.widget.LoadingIndicatorView;

/**
 * Binding for the group messaging layout. The banner is an included row_banner inside the
 * GroupMessagingLayout in slot 1; the other views are found by id.
 */
public class ControllerGroupMessagingBindingImpl extends ControllerGroupMessagingBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        // The include table has the same ten slots as the mapped array. Its entry says the view in
        // slot 1 includes row_banner, whose binding goes into slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1, 
            new String[] {"row_banner"},
            new int[] {2},
            new int[] {R.layout.row_banner});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.textInputBar, 4);
        sViewsWithIds.put(R.id.btnHeart, 5);
        sViewsWithIds.put(R.id.editText, 6);
        sViewsWithIds.put(R.id.btnSend, 7);
        sViewsWithIds.put(R.id.progressBar, 8);
        sViewsWithIds.put(R.id.emptyView, 9);
    }

    private final ConstraintLayout rootLayout;
    private final GroupMessagingLayout mboundView1;
    private long mDirtyFlags = -1L;

    public ControllerGroupMessagingBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ControllerGroupMessagingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1 here, unlike the layouts without includes. onFieldChange
        // still ignores every change.
        super(bindingComponent, root, 1
            , (RowBannerBinding) bindings[2]
            , (ImageButton) bindings[5]
            , (ImageButton) bindings[7]
            , (EditText) bindings[6]
            , (TextView) bindings[9]
            , (LoadingIndicatorView) bindings[8]
            , (RecyclerView) bindings[3]
            , (View) bindings[4]
            );
        // Must come after super, which assigns bannerView. Linking the banner to this binding lets
        // its rebind requests go through this one.
        setContainedBinding(this.bannerView);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The GroupMessagingLayout has no public field, only this private reference, and its tag
        // is cleared like the root's.
        this.mboundView1 = (GroupMessagingLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Invalidates the banner as well, so a full rebind covers both bindings.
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
        // Pending work in the banner counts as pending here, even when this binding's own flags
        // are clear.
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
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The flags are cleared first, then the banner's pending bindings run through
        // executeBindingsOn.
        executeBindingsOn(bannerView);
    }
}
