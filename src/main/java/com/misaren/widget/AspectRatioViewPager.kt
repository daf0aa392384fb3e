/*
 * Forces the pager to take its full width spec and a height of half that width plus vertical
 * padding, giving a 2:1 content area.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class AspectRatioViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)

        // ((width) / w) * h = ((width) / 2) * 1 = width / 2
        val heightMeasureSpecDynamic = View.MeasureSpec.makeMeasureSpec(
            paddingTop + paddingBottom + (widthSize / 2),
            View.MeasureSpec.EXACTLY
        )

        // Width is also forced to EXACTLY, so an AT_MOST spec is treated as a fixed size; e.g.
        // width 1080 with 16px top and bottom padding gives height 16 + 16 + 540 = 572.
        val widthMeasureSpecFixed = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY)

        super.onMeasure(widthMeasureSpecFixed, heightMeasureSpecDynamic)
    }
}
