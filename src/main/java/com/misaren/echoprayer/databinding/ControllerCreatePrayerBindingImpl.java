/*
 * Binds the create-prayer screen. Its ConstraintLayout root holds one LinearLayout filled with ten
 * included row layouts: a title row, then image, prayer-for and description sections, each led by
 * a separator and a list header. The static tables tell mapBindings to put the LinearLayout at
 * slot 1 and the ten includes at slots 2 to 11. The private constructor hands eight of those child
 * bindings to the base class and keeps the other two separators itself. The screen has no
 * variables of its own, so invalidateAll, hasPendingBindings and executeBindings manage one dirty
 * flag and then pass the same call to each child binding in layout order.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ControllerCreatePrayerBindingImpl extends ControllerCreatePrayerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Twelve slots: the root at 0, the LinearLayout at 1 and one per include at 2 through 11.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        // Index 1 is the view holding the includes. The three parallel arrays pair each include's
        // layout name with its binding slot and its layout resource, so the fourth entry,
        // row_prayer_images, lands in slot 5.
        sIncludes.setIncludes(1, 
            new String[] {"row_editable_title", "row_separator", "row_list_header", "row_prayer_images", "row_separator", "row_list_header", "row_prayer_for", "row_separator", "row_list_header", "row_editable_description"},
            new int[] {2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
            new int[] {com.cloversites.echo.R.layout.row_editable_title, com.cloversites.echo.R.layout.row_separator, com.cloversites.echo.R.layout.row_list_header, com.cloversites.echo.R.layout.row_prayer_images,
                com.cloversites.echo.R.layout.row_separator, com.cloversites.echo.R.layout.row_list_header, com.cloversites.echo.R.layout.row_prayer_for,
                com.cloversites.echo.R.layout.row_separator, com.cloversites.echo.R.layout.row_list_header, com.cloversites.echo.R.layout.row_editable_description});
        // No view is located by id; every slot is filled from the layout's tags or from the
        // include table.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final com.misaren.echoprayer.databinding.RowSeparatorBinding mboundView11;
    @NonNull
    private final com.misaren.echoprayer.databinding.RowSeparatorBinding mboundView12;

    /**
     * mapBindings builds an array of 12 entries, which covers slots 0 to 11 read by the private
     * constructor.
     */
    public ControllerCreatePrayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ControllerCreatePrayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base class's field order, not slot order. For example, the
        // description is bindings[11] but comes first, and separatorPrayerFor is the separator at
        // slot 6.
        super(bindingComponent, root, 8
            , (com.misaren.echoprayer.databinding.RowEditableDescriptionBinding) bindings[11]
            , (com.misaren.echoprayer.databinding.RowListHeaderBinding) bindings[10]
            , (com.misaren.echoprayer.databinding.RowPrayerForBinding) bindings[8]
            , (com.misaren.echoprayer.databinding.RowListHeaderBinding) bindings[7]
            , (com.misaren.echoprayer.databinding.RowPrayerImagesBinding) bindings[5]
            , (com.misaren.echoprayer.databinding.RowListHeaderBinding) bindings[4]
            , (com.misaren.echoprayer.databinding.RowEditableTitleBinding) bindings[2]
            , (com.misaren.echoprayer.databinding.RowSeparatorBinding) bindings[6]
            );
        // Each included binding is linked to this one so its rebind requests and its bindings run
        // through this parent. The two privately held separators are linked below, once they are
        // assigned.
        setContainedBinding(this.layoutDescription);
        setContainedBinding(this.layoutDescriptionHeader);
        setContainedBinding(this.layoutPrayerFor);
        setContainedBinding(this.layoutPrayerForHeader);
        setContainedBinding(this.layoutPrayerImages);
        setContainedBinding(this.layoutPrayerImagesHeader);
        setContainedBinding(this.layoutTitle);
        // The root and the LinearLayout are held only so their tags can be cleared after mapping;
        // nothing else here reads them.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Slots 3 and 9 are the separators after the title and after the prayer images. The base
        // class has no field for them, so this class keeps and links them itself.
        this.mboundView11 = (com.misaren.echoprayer.databinding.RowSeparatorBinding) bindings[3];
        setContainedBinding(this.mboundView11);
        this.mboundView12 = (com.misaren.echoprayer.databinding.RowSeparatorBinding) bindings[9];
        setContainedBinding(this.mboundView12);
        setContainedBinding(this.separatorPrayerFor);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Must run after every field is set, because invalidateAll calls into each child binding
        // through these fields.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks this binding dirty, and hasPendingBindings reports true
                // until executeBindings clears it.
                mDirtyFlags = 0x100L;
        }
        // Children are invalidated too, so a full refresh reaches every included row and not only
        // this parent.
        layoutTitle.invalidateAll();
        mboundView11.invalidateAll();
        layoutPrayerImagesHeader.invalidateAll();
        layoutPrayerImages.invalidateAll();
        separatorPrayerFor.invalidateAll();
        layoutPrayerForHeader.invalidateAll();
        layoutPrayerFor.invalidateAll();
        mboundView12.invalidateAll();
        layoutDescriptionHeader.invalidateAll();
        layoutDescription.invalidateAll();
        // Schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks this binding's own flag first, then each child in layout order, and stops at
            // the first one with pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutTitle.hasPendingBindings()) {
            return true;
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        if (layoutPrayerImagesHeader.hasPendingBindings()) {
            return true;
        }
        if (layoutPrayerImages.hasPendingBindings()) {
            return true;
        }
        if (separatorPrayerFor.hasPendingBindings()) {
            return true;
        }
        if (layoutPrayerForHeader.hasPendingBindings()) {
            return true;
        }
        if (layoutPrayerFor.hasPendingBindings()) {
            return true;
        }
        if (mboundView12.hasPendingBindings()) {
            return true;
        }
        if (layoutDescriptionHeader.hasPendingBindings()) {
            return true;
        }
        if (layoutDescription.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * No observable fields are registered, so a change notification never leads to a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Returns true for any id and keeps nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the flag under the lock, then runs each child binding in the same order that
            // invalidateAll and hasPendingBindings use.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(this.layoutTitle);
        ViewDataBinding.executeBindingsOn(this.mboundView11);
        ViewDataBinding.executeBindingsOn(this.layoutPrayerImagesHeader);
        ViewDataBinding.executeBindingsOn(this.layoutPrayerImages);
        ViewDataBinding.executeBindingsOn(this.separatorPrayerFor);
        ViewDataBinding.executeBindingsOn(this.layoutPrayerForHeader);
        ViewDataBinding.executeBindingsOn(this.layoutPrayerFor);
        ViewDataBinding.executeBindingsOn(this.mboundView12);
        ViewDataBinding.executeBindingsOn(this.layoutDescriptionHeader);
        ViewDataBinding.executeBindingsOn(this.layoutDescription);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
