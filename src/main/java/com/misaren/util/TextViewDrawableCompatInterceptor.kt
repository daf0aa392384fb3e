/*
 * ViewPump interceptor that lets inflation finish, then reads up to four vector drawable resources
 * and an optional tint from a TextView's layout attributes. It sets them as compound drawables
 * through setCompoundDrawablesVectorCompat. That extension and its PNG counterpart share one rule:
 * a resource id that is null or 0 means no drawable on that side. If a tint is given, it is
 * applied to every drawable that exists before the drawables are set with their intrinsic bounds.
 */
package com.misaren.util

import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.misaren.echoprayer.R
import com.misaren.extensions.compatTinted
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * An Interceptor that sets vector compat compound drawables for TextView.
 */
class TextViewDrawableCompatInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view
        // Only TextViews are changed, and every other view is returned as it was inflated.
        if (view is TextView) {
            val typedArray = view.context.theme.obtainStyledAttributes(
                    result.attrs,
                    R.styleable.TextView,
                    0, 0)
            if (typedArray != null) {
                val left = resId(typedArray, R.styleable.TextView_vectorDrawableLeft)
                val right = resId(typedArray, R.styleable.TextView_vectorDrawableRight)
                val top = resId(typedArray, R.styleable.TextView_vectorDrawableTop)
                val bottom = resId(typedArray, R.styleable.TextView_vectorDrawableBottom)
                // The tint is read only if it is present. It is never applied on its own.
                val tint = color(typedArray, R.styleable.TextView_vectorDrawableTint)

                // Drawables are set only if at least one side is present. For example, a view with
                // only a tint keeps its existing compound drawables.
                if (left != null
                        || right != null
                        || top != null
                        || bottom != null)
                    // The locals are read in left, right, top, bottom order, but they are passed
                    // in the parameter order: left, top, right, bottom.
                    view.setCompoundDrawablesVectorCompat(
                            tint, left, top, right, bottom)
                // The typed array is recycled after all of its attributes have been read.
                typedArray.recycle()
            }
        }
        return result
    }

    /**
     * Returns null when the attribute is not set. A set attribute that resolves to no resource
     * gives 0, which the setters also treat as no drawable.
     */
    private fun resId(typedArray: TypedArray, index: Int): Int? {
        return if (typedArray.hasValue(index)) {
            typedArray.getResourceId(index, 0);
        } else {
            null
        }
    }
    /**
     * Returns null when no tint is set, so that drawables keep their own colors.
     */
    private fun color(typedArray: TypedArray, index: Int): Int? {
        return if (typedArray.hasValue(index)) {
            typedArray.getColor(index, 0);
        } else {
            null
        }
    }
}

/** Sets compound drawables using VectorDrawableCompat for backwards compatibility */
fun TextView.setCompoundDrawablesVectorCompat(
        tintColor: Int?,
        @DrawableRes left: Int?,
        @DrawableRes top: Int?,
        @DrawableRes right: Int?,
        @DrawableRes bottom: Int?
) {
    // Each drawable is inflated with the view's theme, so theme attributes inside the vector
    // resolve against the view's context.
    var leftDrawable: Drawable? =
            if (left != null && left != 0)
                    VectorDrawableCompat.create(context.resources, left, context.theme)
            else null
    var topDrawable: Drawable? =
            if (top != null && top != 0)
                    VectorDrawableCompat.create(context.resources, top, context.theme)
            else null
    var rightDrawable: Drawable? =
            if (right != null && right != 0)
                    VectorDrawableCompat.create(context.resources, right, context.theme)
            else null
    var bottomDrawable: Drawable? =
            if (bottom != null && bottom != 0)
                    VectorDrawableCompat.create(context.resources, bottom, context.theme)
            else null
    // Tinting goes through compatTinted and replaces each present drawable. Sides with no drawable
    // stay null.
    if (tintColor != null) {
        leftDrawable = leftDrawable?.compatTinted(tintColor)
        topDrawable = topDrawable?.compatTinted(tintColor)
        rightDrawable = rightDrawable?.compatTinted(tintColor)
        bottomDrawable = bottomDrawable?.compatTinted(tintColor)
    }
    // Intrinsic bounds size each drawable to its own width and height. A null side clears that
    // position.
    setCompoundDrawablesWithIntrinsicBounds(
            leftDrawable,
            topDrawable,
            rightDrawable,
            bottomDrawable
    )
}

/** Sets compound drawables using PNGs for backwards compatibility */
fun TextView.setCompoundDrawablesPngCompat(
        tintColor: Int?,
        @DrawableRes left: Int?,
        @DrawableRes top: Int?,
        @DrawableRes right: Int?,
        @DrawableRes bottom: Int?
) {
    // Loads each resource through ContextCompat.getDrawable instead of VectorDrawableCompat,
    // following the same null-or-0 rule as the vector version.
    var leftDrawable =
            if (left != null && left != 0) ContextCompat.getDrawable(context, left) else null
    var topDrawable = if (top != null && top != 0) ContextCompat.getDrawable(context, top) else null
    var rightDrawable =
            if (right != null && right != 0) ContextCompat.getDrawable(context, right) else null
    var bottomDrawable =
            if (bottom != null && bottom != 0) ContextCompat.getDrawable(context, bottom) else null
    // The tint rule matches the vector version: no tint leaves the drawables untouched.
    if (tintColor != null) {
        leftDrawable = leftDrawable?.compatTinted(tintColor)
        topDrawable = topDrawable?.compatTinted(tintColor)
        rightDrawable = rightDrawable?.compatTinted(tintColor)
        bottomDrawable = bottomDrawable?.compatTinted(tintColor)
    }
    setCompoundDrawablesWithIntrinsicBounds(
            leftDrawable,
            topDrawable,
            rightDrawable,
            bottomDrawable
    )
}
