/*
 * Builds the user selection screen's binding by mapping the layout into five slots: root at 0, the
 * row_separator include at 1, and the search field, list and arrow at 2 to 4. Views are passed to
 * the superclass, and the separator binding is registered as contained. invalidateAll,
 * hasPendingBindings and executeBindings each also act on the separator, so a pending change there
 * counts as pending here and runs in the same pass.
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
import com.misaren.widget.ChipsSearchTextField;

public class ControllerSelectUserBindingImpl extends ControllerSelectUserBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        // Five slots match the size given to mapBindings. The include ties row_separator, found
        // under the root at slot 0, to slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"row_separator"},
            new int[] {1},
            new int[] {R.layout.row_separator});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvSearch, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.imgArrowNoSuggestedContacts, 4);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerSelectUserBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ControllerSelectUserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is declared, yet onFieldChange always returns false. R.id.tvSearch maps
        // to slot 2, so bindings[2] is the ChipsSearchTextField.
        super(bindingComponent, root, 1
            , (RowSeparatorBinding) bindings[1]
            , (ImageView) bindings[4]
            , (RecyclerView) bindings[3]
            , (ChipsSearchTextField) bindings[2]
            );
        // Makes the separator route its rebind requests through this binding; divider is already
        // set by the superclass constructor call above.
        setContainedBinding(this.divider);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Requires divider to be set, since invalidateAll invalidates it too.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value 0x2 only needs to be non-zero; the checks compare with zero.
                mDirtyFlags = 0x2L;
        }
        // Invalidating the separator here means executeBindingsOn redraws it in the same pass.
        divider.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending separator makes this binding pending even when its own flags are zero.
        if (divider.hasPendingBindings()) {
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
        // Returns true for every id without storing anything.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // This binding updates no views itself and only runs the separator's pending bindings.
        executeBindingsOn(divider);
    }
}
