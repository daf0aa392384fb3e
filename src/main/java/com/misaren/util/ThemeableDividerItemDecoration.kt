/*
 * Draws a one-pixel divider above or below each visible RecyclerView row, colored from a color
 * resource or a Theme's row separator color. For every child, a private lookup asks the adapter
 * for the divider's position and type when the adapter implements DividerCheckingAdapter, and
 * otherwise uses a full-width bottom divider. getItemOffsets reserves one pixel on the matching
 * side and onDraw paints into that space, so both must use the same descriptor.
 */
package com.misaren.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cloversites.echo.R

/** [RecyclerView.ItemDecoration] that draws horizontal dividers based on a [Theme]. */
@SuppressLint("RtlHardcoded")
open class ThemeableDividerItemDecoration(
    private val context: Context,
    @ColorRes color: Int
) : RecyclerView.ItemDecoration() {
    constructor(context: Context, theme: Theme)
        : this(context, theme.rowSeparatorColorResId)

    /**
     * One drawable is reused for every divider; its bounds and alpha are reset before each draw.
     */
    private var drawable = ColorDrawable(ContextCompat.getColor(context, color))
    private val dividerHeight = 1
    /**
     * Inset at the start of non-FULL dividers and also at the end of BOTH_MARGIN ones, truncated
     * to whole pixels.
     */
    private val marginWidth = context.resources.getDimension(R.dimen.divider_left_margin).toInt()
    private val bounds = Rect()

    override fun onDraw(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (parent.layoutManager == null) {
            return
        }
        canvas.save()
        val left: Int
        val right: Int
        // With clipToPadding, dividers span only the padded content area and are clipped to it;
        // otherwise they span the full width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(
                left,
                parent.paddingTop,
                right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val dividerDescriptor = dividerDescriptor(parent, child)
            val dividerType = dividerDescriptor?.type
            // FULL has no margins, BOTH_MARGIN is inset at both ends, and any other type or a null
            // descriptor is inset only at the start; e.g. width 400 and margin 16 give 16..384 for
            // BOTH_MARGIN.
            val startMargin = if (dividerType == DividerType.FULL) 0 else marginWidth
            val endMargin = if (dividerType == DividerType.BOTH_MARGIN) marginWidth else 0
            val dividerStart = left + startMargin
            val dividerEnd = right - endMargin
            val top = when (dividerDescriptor?.position) {
                DividerPosition.TOP -> {
                    parent.getDecoratedBoundsWithMargins(child, bounds)
                    // Adding translationY keeps the divider attached to its row while the row is
                    // animated.
                    bounds.top + Math.round(child.translationY)
                }
                DividerPosition.BOTTOM -> {
                    parent.getDecoratedBoundsWithMargins(child, bounds)
                    // A row whose decorated bottom is 200 gets a divider filling 199 to 200, the
                    // pixel that getItemOffsets reserved.
                    bounds.bottom + Math.round(child.translationY) - dividerHeight
                }
                else -> null
            }
            top?.let { dividerTop ->
                parent.getDecoratedBoundsWithMargins(child, bounds)
                val dividerBottom = dividerTop + dividerHeight
                drawable.setBounds(dividerStart, dividerTop, dividerEnd, dividerBottom)
                // BOTH_MARGIN dividers use the lower alpha of 56, all others 102, out of 255.
                drawable.alpha = if (dividerType == DividerType.BOTH_MARGIN) 56 else 102
                drawable.draw(canvas)
            }
        }
        canvas.restore()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val dividerDescriptor = dividerDescriptor(parent, view)
        when (dividerDescriptor?.position) {
            DividerPosition.TOP -> outRect.set(0, dividerHeight, 0, 0)
            DividerPosition.BOTTOM -> outRect.set(0, 0, 0, dividerHeight)
            else -> outRect.set(0, 0, 0, 0)
        }
    }

    private fun dividerDescriptor(
        parent: RecyclerView,
        child: View
    ): DividerDescriptor? {
        val adapter = parent.adapter
        if (adapter is DividerCheckingAdapter) {
            val position = parent.getChildAdapterPosition(child)
            // A child without an adapter position, such as one being removed, gets no divider and
            // no offset.
            return if (position >= 0) adapter.dividerDescriptor(position) else null
        }
        return DividerDescriptor(DividerPosition.BOTTOM, DividerType.FULL)
    }
}
