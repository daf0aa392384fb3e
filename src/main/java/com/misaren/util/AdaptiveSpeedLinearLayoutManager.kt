/*
 * LinearLayoutManager whose smooth scrolls go through an inner scroller that sets its speed from
 * how many items lie past the last visible one, and whose auto-measure choice is fixed by the
 * constructor.
 */
package com.misaren.util

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * Smooth scrolls faster the more items remain after the last visible one,
 * using a fixed fast speed once 50 or more items remain.
 */
class AdaptiveSpeedLinearLayoutManager(
        context: Context?,
        private val autoMeasureEnabled: Boolean
) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = AdaptiveSpeedSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    override fun isAutoMeasureEnabled(): Boolean {
        return autoMeasureEnabled
    }

    private inner class AdaptiveSpeedSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Delegates to the outer manager so the scroller knows which direction the target
            // lies.
            return this@AdaptiveSpeedLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            val distanceToLastVisibleItem = itemCount - findLastVisibleItemPosition()
            val speed: Float
            val dpi: Int
            if (distanceToLastVisibleItem < 50) {
                // The value is milliseconds per inch, so smaller is faster: 3 items remaining
                // gives 170 - 60 = 110, 8 or more gives the floor of 25, and 50 or more uses 13;
                // dividing by densityDpi converts it to milliseconds per pixel.
                speed = max(25F, (170 - (distanceToLastVisibleItem * 20)).toFloat())
                dpi = displayMetrics.densityDpi
            } else {
                speed = 13F
                dpi = displayMetrics.densityDpi
            }

            return speed / dpi
        }
    }
}
