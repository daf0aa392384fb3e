/*
 * Draws a filled, anti-aliased circle whose diameter is size, centred in the view. Changing color
 * updates the paint and redraws it. Measurement ignores what the parent offers.
 */
package com.misaren.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.misaren.extensions.dpToPx

class NotificationDot @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    /**
     * Side of the dot, dpToPx of 10; the minimums and onMeasure both use it.
     */
    val size = resources.dpToPx(10f)
    var color: Int = 0
        set(value) {
            field = value
            // The paint must follow the color before invalidate triggers the next onDraw.
            paint.color = value
            invalidate()
        }

    private val paint = Paint().apply { isAntiAlias = true }

    init {
        setMinimumWidth(size.toInt())
        setMinimumHeight(size.toInt())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both incoming specs are ignored, so the view's dimensions come only from size.
        val finalWidth = MeasureSpec.makeMeasureSpec(size.toInt(), MeasureSpec.EXACTLY)
        setMeasuredDimension(finalWidth, finalWidth)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is half of size, so the circle fills the measured square.
        canvas.drawCircle(measuredWidth / 2f, measuredHeight / 2f, size / 2, paint)
    }

}
