/*
 * Builds the login binding from an inflated view tree. The static table gives each of the eighteen
 * view ids a slot, and mapBindings fills a nineteen-entry array with the root at slot 0. The
 * private constructor casts every slot into the parent's typed fields, tags the root and requests
 * a first rebind. Rebinding only sets and clears a single dirty flag, because the layout declares
 * no variables.
 */
package com.misaren.echoprayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.cloversites.echo.R;
import com.misaren.widget.DotPageIndicator;
import com.misaren.widget.LoadingIndicatorView;

/**
 * Binding for the login layout: every view with an id under a ConstraintLayout root, no includes
 * and no variables.
 */
public class ControllerLoginBindingImpl extends ControllerLoginBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 18 follow this listing; slot 0 is the root, so mapBindings is given 19. Each
        // number here must match a cast in the constructor.
        sViewsWithIds.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.pageIndicator, 2);
        sViewsWithIds.put(R.id.loginSignupBackground, 3);
        sViewsWithIds.put(R.id.tvLoginSignupLabel, 4);
        sViewsWithIds.put(R.id.btnInitSignUp, 5);
        sViewsWithIds.put(R.id.btnInitLogin, 6);
        sViewsWithIds.put(R.id.fieldsBackground, 7);
        sViewsWithIds.put(R.id.etFirstName, 8);
        sViewsWithIds.put(R.id.nameDivider, 9);
        sViewsWithIds.put(R.id.etLastName, 10);
        sViewsWithIds.put(R.id.signupDivider, 11);
        sViewsWithIds.put(R.id.etEmail, 12);
        sViewsWithIds.put(R.id.loginDivider, 13);
        sViewsWithIds.put(R.id.etPassword, 14);
        sViewsWithIds.put(R.id.btnSubmit, 15);
        sViewsWithIds.put(R.id.loadingIndicator, 16);
        sViewsWithIds.put(R.id.btnForgotPassword, 17);
        sViewsWithIds.put(R.id.tvSignUpDetails, 18);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ControllerLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ControllerLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: btnForgotPassword, slot 17, is the first view argument and viewPager, slot 1,
        // is the last. The plain View casts of slots 7, 13, 3, 9 and 11 would not catch a
        // misordered slot.
        super(bindingComponent, root, 0
            , (Button) bindings[17]
            , (Button) bindings[6]
            , (Button) bindings[5]
            , (Button) bindings[15]
            , (EditText) bindings[12]
            , (EditText) bindings[8]
            , (EditText) bindings[10]
            , (EditText) bindings[14]
            , (View) bindings[7]
            , (LoadingIndicatorView) bindings[16]
            , (View) bindings[13]
            , (View) bindings[3]
            , (View) bindings[9]
            , (DotPageIndicator) bindings[2]
            , (View) bindings[11]
            , (TextView) bindings[4]
            , (TextView) bindings[18]
            , (ViewPager) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last so that every field and the root tag are in place before a rebind is
        // requested.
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
        // Reads the flag under the same lock that invalidateAll and executeBindings use to write
        // it.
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
        // Accepts any variable id and returns true without storing anything, since the layout
        // declares no variables.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
