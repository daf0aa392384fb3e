/*
 * Converts between density-independent pixels and pixels, and reports the screen's shorter or
 * longer side in dp or px whatever the orientation. The Context and Resources overloads only fetch
 * displayMetrics and delegate to the DisplayMetrics versions, which do the arithmetic.
 */
package com.misaren.extensions

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import kotlin.math.max
import kotlin.math.min

fun Context.dpToPx(dp: Float): Float = this.resources.displayMetrics.dpToPx(dp)
fun Resources.dpToPx(dp: Float): Float = this.displayMetrics.dpToPx(dp)
fun DisplayMetrics.dpToPx(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this)

fun Context.smallestWidthDp(): Int =
    this.resources.displayMetrics.smallestWidthDp()
/**
 * Pixels divided by density give dp, and toInt truncates: 1080 px at density 2.625 is 411.43,
 * reported as 411.
 */
fun DisplayMetrics.smallestWidthDp(): Int = min(this.widthPixels / this.density, this.heightPixels / this.density).toInt()

fun Resources.largestHeightDp(): Int =
    this.displayMetrics.largestHeightDp()
fun DisplayMetrics.largestHeightDp(): Int = max(this.widthPixels / this.density, this.heightPixels / this.density).toInt()

fun Context.smallestWidthPx(): Int =
    this.resources.displayMetrics.smallestWidthPx()
fun DisplayMetrics.smallestWidthPx(): Int = min(this.widthPixels, this.heightPixels)

fun Context.largestWidthPx(): Int =
    this.resources.displayMetrics.largestWidthPx()
fun DisplayMetrics.largestWidthPx(): Int = max(this.widthPixels, this.heightPixels)
