/*
 * Creates an image button in code from a background colour, an icon and a click callback, with 24
 * dp of padding on the left and right and none above or below.
 */
package com.misaren.widget

import android.content.Context

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.res.ResourcesCompat

import com.misaren.extensions.dpToPx

class SwipeButton(
        context: Context,
        @ColorRes background: Int,
        @DrawableRes icon: Int,
        clickListener: () -> Unit

) : AppCompatImageButton(context) {
    init {
        val horizontaLPadding = resources.dpToPx(24f).toInt()

        setOnClickListener {
            clickListener()
        }

        // The colour is resolved without a theme.
        setBackgroundColor(ResourcesCompat.getColor(resources, background, null))
        setImageResource(icon)
        setPadding(horizontaLPadding, 0, horizontaLPadding, 0)
    }
}
