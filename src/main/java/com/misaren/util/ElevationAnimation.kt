/*
 * An animatable Property named elevation that reads and writes a view's elevation through
 * ViewCompat, for use with property animators.
 */
package com.misaren.util

import android.util.Property
import android.view.View
import androidx.core.view.ViewCompat

class ElevationAnimation : Property<View, Float>(Float::class.java!!, "elevation") {

    override fun get(obj: View): Float? {
        return ViewCompat.getElevation(obj)
    }

    override fun set(obj: View, value: Float) {
        ViewCompat.setElevation(obj, value)
    }
}
