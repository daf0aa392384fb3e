/*
 * Loads a drawable through ContextCompat and asserts non-null, throwing NullPointerException when
 * none is returned.
 */
package com.misaren.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.getDrawableCompat(@DrawableRes resId: Int): Drawable {
    return ContextCompat.getDrawable(this, resId)!!
}
