/*
 * Builds the binding for a shared entry row. The id table places the title, date, description and
 * pray button in slots 1 to 4, mapBindings fills a five-slot array, and slot 0, the root, becomes
 * the parent field. The constructor reorders the slots to match the superclass. Nothing is
 * data-bound, so the dirty flag alone tracks pending rebinds.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

/**
 * Binding implementation for row_shared_details.xml.
 */
public class RowSharedDetailsBindingImpl extends RowSharedDetailsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.tvDate, 2);
        sViewsWithIds.put(R.id.tvDescription, 3);
        // Four ids plus the root in slot 0 make the array size 5 passed to mapBindings.
        sViewsWithIds.put(R.id.prayParentBtn, 4);
    }

    private long mDirtyFlags = -1L;

    public RowSharedDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private RowSharedDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order parent, button, date, description, title maps to slots 0, 4, 2, 3, 1; a wrong
        // index here would fail a cast or swap two text views.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            );
        // The parent is the root, so its mapping tag is cleared through the field rather than
        // through a separate root field.
        this.parent.setTag(null);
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
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
