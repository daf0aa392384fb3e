/*
 * Binds the create group layout: a ScrollView root at slot 0 and a LinearLayout at slot 1 that
 * holds four included layouts. mapBindings fills a seven-slot array, using sIncludes for the
 * children at slots 2 to 5 and sViewsWithIds for the members list at slot 6. The constructor
 * registers every child binding as contained. invalidateAll, hasPendingBindings and
 * executeBindings each fan out to the four children in the same order: name header, title,
 * separator, members header.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

public class ControllerCreateGroupBindingImpl extends ControllerCreateGroupBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The table is sized for the seven slots. setIncludes attaches row_list_header,
        // row_editable_title, row_separator and row_list_header to slot 1 at slots 2, 3, 4 and 5,
        // so slot 2 becomes headerGroupName and slot 5 becomes headerGroupMembers.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(1
            , new String[] {"row_list_header", "row_editable_title", "row_separator", "row_list_header"}
            , new int[] {2, 3, 4, 5}
            , new int[] {R.layout.row_list_header,
                R.layout.row_editable_title,
                R.layout.row_separator,
                R.layout.row_list_header});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutGroupMembers, 6);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final com.misaren.echoprayer.databinding.RowSeparatorBinding mboundView11;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ControllerCreateGroupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ControllerCreateGroupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 3 as the local field count; the invalidate-all flag below uses 0x8, the bit just
        // above those three slots.
        super(bindingComponent, root, 3
            , (com.misaren.echoprayer.databinding.RowListHeaderBinding) bindings[5]
            , (com.misaren.echoprayer.databinding.RowListHeaderBinding) bindings[2]
            , (android.widget.LinearLayout) bindings[6]
            , (com.misaren.echoprayer.databinding.RowEditableTitleBinding) bindings[3]
            );
        // Marks this binding as the container of each included child, so a rebind requested by a
        // child is routed through this binding.
        setContainedBinding(this.headerGroupMembers);
        setContainedBinding(this.headerGroupName);
        setContainedBinding(this.layoutTitle);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (com.misaren.echoprayer.databinding.RowSeparatorBinding) bindings[4];
        setContainedBinding(this.mboundView11);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        // Each child is invalidated as well, so a full invalidation of this screen also marks
        // every included row dirty.
        headerGroupName.invalidateAll();
        layoutTitle.invalidateAll();
        mboundView11.invalidateAll();
        headerGroupMembers.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Returns pending if this binding's flags are nonzero or any child still has pending
        // bindings; the checks stop at the first true.
        if (headerGroupName.hasPendingBindings()) {
            return true;
        }
        if (layoutTitle.hasPendingBindings()) {
            return true;
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        if (headerGroupMembers.hasPendingBindings()) {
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
        // After clearing its own flags, runs each child's pending bindings in the same order that
        // invalidateAll used.
        executeBindingsOn(headerGroupName);
        executeBindingsOn(layoutTitle);
        executeBindingsOn(mboundView11);
        executeBindingsOn(headerGroupMembers);
    }
}
