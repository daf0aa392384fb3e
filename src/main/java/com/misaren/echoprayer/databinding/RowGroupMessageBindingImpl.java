/*
 * Wires the group-message row. The static id table tells mapBindings which five views to collect
 * besides the root. The private constructor casts each array slot into the superclass fields, and
 * the binding then tags the root and requests a rebind. No variables or observed fields exist, so
 * executeBindings only clears the dirty flag.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.GroupMessageRowLayout;
import com.misaren.widget.WidthWrappingEmojiTextView;

/**
 * Binding for row_group_message.xml: 5 views with ids under a GroupMessageRowLayout root that is
 * itself bound as layout; no includes and no variables.
 */
public class RowGroupMessageBindingImpl extends RowGroupMessageBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is taken by the root, so the
        // ids use slots 1 through 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvName, 1);
        sViewsWithIds.put(R.id.imgMuted, 2);
        sViewsWithIds.put(R.id.tvTimestamp, 3);
        sViewsWithIds.put(R.id.tvMessage, 4);
        sViewsWithIds.put(R.id.imgError, 5);
    }

    private long mDirtyFlags = -1L;

    public RowGroupMessageBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Length 6 covers the root in slot 0 plus slots 1 to 5 from the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RowGroupMessageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, so the indices jump. imgError comes
        // first and reads slot 5 because R.id.imgError was put at 5. tvName and tvTimestamp are
        // both TextView (slots 1 and 3), so swapping those two indices would still cast and
        // silently bind the wrong view. A view of another type in a slot makes its cast throw
        // ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[5]
            , (ImageView) bindings[2]
            , (GroupMessageRowLayout) bindings[0]
            , (WidthWrappingEmojiTextView) bindings[4]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            );
        // Clears the view's plain tag before setRootTag records this binding on the root.
        this.layout.setTag(null);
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
            // After this, hasPendingBindings returns false until invalidateAll sets the bit again.
            mDirtyFlags = 0;
        }
    }
}
