/*
 * Builds the search field binding: mapBindings fills a 4-slot array with the root plus three views
 * with ids. The private constructor casts them into RowFeedSearchEdittextBinding's fields and
 * attaches this binding to the FrameLayout root, then invalidateAll schedules a first rebind. The
 * layout has no expressions, so the binding itself writes nothing to the views.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

/**
 * Binding for row_feed_search_edittext.xml: 3 views with ids under a FrameLayout root; no includes
 * and no variables.
 */
public class RowFeedSearchEdittextBindingImpl extends RowFeedSearchEdittextBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // editText, tvPlaceholder and btnClear take slots 1 to 3; slot 0 is the root.
        sViewsWithIds.put(R.id.editText, 1);
        sViewsWithIds.put(R.id.tvPlaceholder, 2);
        sViewsWithIds.put(R.id.btnClear, 3);
    }

    private final FrameLayout rootLayout;
    private long mDirtyFlags = -1L;

    public RowFeedSearchEdittextBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private RowFeedSearchEdittextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[3] goes first because the superclass constructor lists btnClear before editText
        // and tvPlaceholder.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[3]
            , (EditText) bindings[1]
            , (TextView) bindings[2]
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
                // Nonzero means invalidateAll ran and executeBindings has not yet cleared the
                // flag.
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
        // True for any id though nothing is stored, as the layout has no variables.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
