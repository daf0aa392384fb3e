/*
 * Wires the guided header. The static table gives each of the twelve id views a slot from 1 to 12,
 * and mapBindings fills a 13-slot array with the LinearLayout root in slot 0. The private
 * constructor casts the slots into the superclass fields, keeps the root privately, clears its
 * tag, registers the binding on it and requests a rebind. No data is bound, so executeBindings
 * only resets the dirty flag.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;

/**
 * Binding for row_guided_header.xml: 12 views with ids under a LinearLayout root; no includes and
 * no variables.
 */
public class RowGuidedHeaderBindingImpl extends RowGuidedHeaderBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers run from 1 to 12; slot 0 is left for the root.
        sViewsWithIds.put(R.id.imgBanner, 1);
        sViewsWithIds.put(R.id.tvLetter, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.tvCreator, 4);
        sViewsWithIds.put(R.id.tvDescription, 5);
        sViewsWithIds.put(R.id.tvUrl, 6);
        sViewsWithIds.put(R.id.imgPin, 7);
        sViewsWithIds.put(R.id.tvLocation, 8);
        sViewsWithIds.put(R.id.btnFollowerCount, 9);
        sViewsWithIds.put(R.id.btnFollowingEdit, 10);
        sViewsWithIds.put(R.id.btnMute, 11);
        sViewsWithIds.put(R.id.btnShare, 12);
    }

    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public RowGuidedHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Length 13 is the root plus twelve id slots. It must stay one above the highest slot in
        // the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private RowGuidedHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass order, so the first four read slots 9 to 12 (the
        // buttons) and imgBanner reads slot 1. Three Button arguments (slots 9, 10, 12) and six
        // TextView arguments share a type, so a wrong index among them still casts and binds the
        // wrong view. btnMute at slot 11 must be an ImageButton or its cast throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (Button) bindings[9]
            , (Button) bindings[10]
            , (ImageButton) bindings[11]
            , (Button) bindings[12]
            , (ImageView) bindings[1]
            , (ImageView) bindings[7]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[8]
            , (TextView) bindings[3]
            , (TextView) bindings[6]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's plain tag before setRootTag stores this binding on it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Asks the superclass to schedule executeBindings; until then hasPendingBindings is true.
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
        // No observable field is tracked, so changes never trigger a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns true for every id and keeps nothing.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting to 0 marks the binding clean.
            mDirtyFlags = 0;
        }
    }
}
