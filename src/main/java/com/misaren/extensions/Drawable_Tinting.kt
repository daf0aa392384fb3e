/*
 * Tints drawables in place: compatTinted sets the tint and returns the same instance for chaining,
 * and tintedDrawable loads a resource and tints it.
 */
package com.misaren.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Drawable.compatTinted(@ColorInt color: Int): Drawable {
    setTint(color)
    return this
}

/**
 * The non-null assertion throws if ContextCompat returns no drawable for the id.
 */
fun Context.tintedDrawable(@DrawableRes drawable: Int, @ColorInt color: Int): Drawable =
    ContextCompat.getDrawable(this, drawable)!!.compatTinted(color)
