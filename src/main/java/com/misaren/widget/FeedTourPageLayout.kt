/*
 * Stacks a text block below a fixed 50 dp top gap and lets an image fill the remaining height.
 * onMeasure measures the text at full width with unbounded height, then gives the image exactly
 * the height that is left. onLayout places the two children in that order using those measured
 * sizes.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.cloversites.echo.R
import com.misaren.extensions.dpToPx

class FeedTourPageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
  : TourPageLayout(context, attrs, defStyle) {

  private lateinit var imgTour: ImageView
  private lateinit var textView: TextView

  private val topPadding = resources.dpToPx(50f).toInt()

  override fun onFinishInflate() {
    super.onFinishInflate()

    imgTour = findViewById(R.id.imgTour)
    textView = findViewById(R.id.tvValueProp)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val height = MeasureSpec.getSize(heightMeasureSpec)

    // The text must be measured first because the image height depends on it; for example, a
    // height of 800 px with 200 px of text and 150 px of padding leaves 450 px for the image.
    textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED)

    imgTour.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height - textView.measuredHeight - topPadding, MeasureSpec.EXACTLY))

    setMeasuredDimension(width, height)
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    textView.layout(0, topPadding, measuredWidth, topPadding + textView.measuredHeight)
    imgTour.layout(0, topPadding + textView.measuredHeight, measuredWidth, measuredHeight)
  }
}
