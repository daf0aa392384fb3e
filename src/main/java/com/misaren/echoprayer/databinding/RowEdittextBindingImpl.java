/*
 * Turns an inflated text-field row into a binding that holds its one field. The public constructor
 * has mapBindings collect the root and the field by id into an array, and the private one passes
 * the field to the parent and keeps the root. The row binds no data, so the dirty-flag cycle is
 * short: construction marks the binding dirty and requests a rebind, and executeBindings only
 * clears the flag.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.ReturnKeyBlockingEditText;

/**
 * Binding for row_edittext.xml: 1 view with ids under a FrameLayout root; no includes and no
 * variables.
 */
public class RowEdittextBindingImpl extends RowEdittextBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 of the array that mapBindings fills; slot 0 is always the root.
        sViewsWithIds.put(R.id.editText, 1);
    }

    private final FrameLayout rootLayout;
    private long mDirtyFlags = -1L;

    public RowEdittextBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 2 sizes the array as the root plus one view found by id. mapBindings runs
        // here, in the this(...) arguments, because its results are what the parent constructor
        // needs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private RowEdittextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ReturnKeyBlockingEditText) bindings[1]
            );
        this.rootLayout = (FrameLayout) bindings[0];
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
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, clearing the flags is the whole rebind. hasPendingBindings
            // then returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
}
