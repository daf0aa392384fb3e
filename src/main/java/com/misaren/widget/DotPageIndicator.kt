package com.misaren.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.misaren.extensions.dpToPx

/**
 * A row of dots, one per page of a ViewPager. The white dot follows the pager while it scrolls, so
 * it slides between two faint dots during a swipe.
 */
class DotPageIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val dotSize = resources.dpToPx(8f)
    private val dotSpacing = resources.dpToPx(8f)

    private val dotPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        alpha = 0x66
    }
    private val selectedDotPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
    }

    private var viewPager: ViewPager? = null
    /**
     * Current page plus the fraction scrolled towards the next one.
     */
    private var position = 0f

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@DotPageIndicator.position = position + positionOffset
            invalidate()
        }
    }

    /**
     * The pager's adapter should be set first: the number of dots is read from it.
     */
    fun setViewPager(viewPager: ViewPager) {
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageChangeListener)
        position = viewPager.currentItem.toFloat()
        requestLayout()
        invalidate()
    }

    private val dotCount: Int
        get() = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = dotCount
        val contentWidth = if (count > 0) count * dotSize + (count - 1) * dotSpacing else 0f
        setMeasuredDimension(
            resolveSize(Math.ceil(contentWidth.toDouble()).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(Math.ceil(dotSize.toDouble()).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = dotCount
        if (count == 0) return

        // The dots are centred in the view whatever size the layout gives it.
        val contentWidth = count * dotSize + (count - 1) * dotSpacing
        val startX = paddingLeft + (width - paddingLeft - paddingRight - contentWidth) / 2 + dotSize / 2
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val radius = dotSize / 2

        for (i in 0 until count) {
            canvas.drawCircle(startX + i * (dotSize + dotSpacing), centerY, radius, dotPaint)
        }
        val selected = position.coerceIn(0f, (count - 1).toFloat())
        canvas.drawCircle(startX + selected * (dotSize + dotSpacing), centerY, radius, selectedDotPaint)
    }
}
