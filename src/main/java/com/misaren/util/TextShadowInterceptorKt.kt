@file:JvmName("TextShadowInterceptorKt")

package com.misaren.util

import android.widget.TextView

/**
 * Sets the text shadow for a TextView.
 */
fun TextView.applyShadow(xOffset: Float, yOffset: Float, radius: Float, isPx: Boolean) {
    // When isPx is false, values are scaled by density: radius 2 at density 3 gives 6.
    if (isPx) {
        setShadowLayer(radius, xOffset, yOffset, shadowColor)
    } else {
        val density = context.resources.displayMetrics.density
        setShadowLayer(density * radius, density * xOffset, density * yOffset, shadowColor)
    }
}
