/*
 * Lays out a tour page with a top view and a value-proposition text, shrinking the top view so the
 * text still fits. onFinishInflate finds both children, and it must run before measuring.
 * onMeasure sizes the text first and then caps the top view using that text height. onLayout
 * centres the pair vertically and places the text by its distance from the page centre.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.cloversites.echo.R
import com.misaren.extensions.dpToPx
import kotlin.math.min

class LoginSignupTourPageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TourPageLayout(context, attrs, defStyle) {
    private lateinit var topView: View
    private lateinit var textView: TextView

    private val minPadding = resources.dpToPx(8f)
    private val maxTextTopFromCenter = resources.dpToPx(190f)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // imgTour is used when it is present, otherwise topLayout.
        topView = findViewById(R.id.imgTour) ?: findViewById(R.id.topLayout)
        textView = findViewById(R.id.tvValueProp)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)

        // A height spec of 0 is UNSPECIFIED, so the text takes its natural height.
        textView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), 0)

        // Example: at 1080x1920, with text 200 px tall and minPadding 16 px, the cap is min(720,
        // 1704) = 720.
        val maxTopViewHeight = (min(measuredWidth, measuredHeight) * 2 / 3).coerceAtMost(
            (measuredHeight - textView.measuredHeight - minPadding).toInt()
        )
        topView.measure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(maxTopViewHeight, MeasureSpec.AT_MOST)
        )

        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val height = measuredHeight
        val width = measuredWidth

        // This centres the combined height of the top view and the text, not the top view alone.
        val topViewTop = (height - topView.measuredHeight - textView.measuredHeight) / 2
        topView.layout(0, topViewTop, width, topViewTop + topView.measuredHeight)

        // The text's bottom edge sits 190dp below the centre but never past the view's bottom; for
        // example, height 1000 and 380 px give 880.
        val textViewBottom = maxTextTopFromCenter.let { (height / 2) + it }.toInt().coerceAtMost(height)
        val textViewTop = textViewBottom - textView.measuredHeight
        val textViewLeft = (width - textView.measuredWidth) / 2
        textView.layout(textViewLeft, textViewTop, textViewLeft + textView.measuredWidth, textViewTop + textView.measuredHeight)
    }
}
