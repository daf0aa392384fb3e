/*
 * Builds a RowPrayerCommentBinding by mapping an inflated row into nine slots, the RelativeLayout
 * root at 0 and eight id-bearing views at 1 to 8. It then passes the views up in the parent's
 * parameter order. No variables or observed fields are declared, so the binding cycle only sets,
 * reports and clears one dirty flag.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.widget.ReadMoreTextView;

/**
 * Binding implementation for row_prayer_comment.xml.
 */
public class RowPrayerCommentBindingImpl extends RowPrayerCommentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id's slot number is the second argument of its put call, and the constructor's
        // casts rely on those numbers, so they must change together if an entry is added or moved.
        sViewsWithIds.put(R.id.secondLevelIndicator, 1);
        sViewsWithIds.put(R.id.btnHeart, 2);
        sViewsWithIds.put(R.id.tvLikeCount, 3);
        sViewsWithIds.put(R.id.btnSender, 4);
        sViewsWithIds.put(R.id.imgMuted, 5);
        sViewsWithIds.put(R.id.tvMessage, 6);
        sViewsWithIds.put(R.id.tvTimestamp, 7);
        sViewsWithIds.put(R.id.btnReply, 8);
    }

    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1L;

    public RowPrayerCommentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private RowPrayerCommentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent's parameters are in alphabetical order while the slots are not. btnHeart
        // comes from slot 2, btnReply from 8, btnSender from 4, imgMuted from 5,
        // secondLevelIndicator from 1, tvLikeCount from 3, tvMessage from 6 and tvTimestamp from
        // 7.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (TextView) bindings[8]
            , (TextView) bindings[4]
            , (ImageView) bindings[5]
            , (View) bindings[1]
            , (TextView) bindings[3]
            , (ReadMoreTextView) bindings[6]
            , (TextView) bindings[7]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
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
            mDirtyFlags = 0;
        }
    }
}
