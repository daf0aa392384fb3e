/*
 * Recolors the ripple of a view whose background is already a RippleDrawable, resolving the color
 * resource against the view's context; any other background throws IllegalStateException.
 */
package com.misaren.extensions

import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.View

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun View.setRipple(@ColorRes colorResId: Int) {
    val color = ContextCompat.getColor(context, colorResId)
    if (background is RippleDrawable) {
        (background as RippleDrawable).setColor(ColorStateList.valueOf(color))
    } else {
        throw IllegalStateException("Setting ripple on a View without a RippleDrawble background")
    }
}
