/*
 * A frame layout for the navigation drawer that sets its own width from the device's smallest
 * width, ignoring the width spec it receives and passing the height spec on unchanged.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import com.misaren.extensions.dpToPx
import com.misaren.extensions.smallestWidthPx
import com.google.android.material.internal.ScrimInsetsFrameLayout

class NavDrawerContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrimInsetsFrameLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minWidth = resources.dpToPx(270f)
        val maxWidth = resources.dpToPx(380f)
        val deviceWidth = context.smallestWidthPx()
        // Leave a 64 margin beside the drawer, clamped between the min and max widths
        val widthToUse = (deviceWidth - resources.dpToPx(64f)).coerceAtMost(maxWidth).coerceAtLeast(minWidth)
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(widthToUse.toInt(), MeasureSpec.EXACTLY),
            heightMeasureSpec
        )
    }
}
