/*
 * Lays out BottomButton children in one horizontal row and widens them during measurement to fill
 * the available width minus a margin. setButtons replaces the children and stores the distribution
 * and margin. onMeasure then either gives all leftover space to the widest button, or gives every
 * button an equal share of whichever is larger, the target width or the widest button times the
 * count. Every child must be a BottomButton, since onMeasure casts each one.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.misaren.extensions.dpToPx

class BottomButtonContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    enum class Distribution {
        FILL_LARGEST,
        FILL_EQUALLY
    }

    var maxContainerMargins: Int = 0
    var distribution: Distribution = Distribution.FILL_EQUALLY

    init {
        orientation = HORIZONTAL
    }

    fun setButtons(distribution: Distribution, maxContainerMargins: Int?, vararg buttons: View) {
        this.distribution = distribution
        // Stored doubled, one margin per side, in dp; e.g. 16 becomes 32, which onMeasure later
        // converts to pixels.
        this.maxContainerMargins = (maxContainerMargins ?: 0) * 2
        removeAllViews()
        buttons.forEach { addView(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val numChildren = childCount
        // Sizes are adjusted only when there are buttons and a known width that is either exact or
        // paired with a margin; otherwise the row measures normally.
        if (numChildren > 0 && width > 0 && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY || maxContainerMargins > 0)) {
            // minimumWidth serves as the target row width in pixels; e.g. width 1080 with a
            // doubled margin of 32dp that converts to 96px gives 984.
            minimumWidth = width - resources.dpToPx(maxContainerMargins.toFloat()).toInt()
            if (distribution != Distribution.FILL_EQUALLY && numChildren != 1) {
                var largestInUsePadding = 0
                var largestButton: BottomButton? = null
                var requiredWidth = 0
                var lastButton: BottomButton
                for (i in 0 until numChildren) {
                    lastButton = (getChildAt(i) as BottomButton)
                    // A width spec of 0 means UNSPECIFIED mode, so each button reports its natural
                    // width.
                    lastButton.measure(0, heightMeasureSpec)
                    requiredWidth += lastButton.measuredWidth
                    if (lastButton.measuredWidth > largestInUsePadding) {
                        largestInUsePadding = lastButton.measuredWidth
                        largestButton = lastButton
                    }
                }
                // All leftover space goes to the widest button through its minimumWidth; e.g.
                // natural widths 300 and 400 with target 984 leave 284, so the 400 button becomes
                // at least 684.
                if (requiredWidth < minimumWidth) {
                    val inUsePadding = minimumWidth - requiredWidth
                    if (largestButton != null) {
                        largestButton.minimumWidth = largestButton.measuredWidth + (inUsePadding)
                    }
                }
            } else { // distribution is FILL_EQUALLY or there is a single button
                var largestInUsePadding = 0
                var lastButton: BottomButton
                for (i in 0 until numChildren) {
                    lastButton = (getChildAt(i) as BottomButton)
                    lastButton.measure(0, heightMeasureSpec)
                    largestInUsePadding = Math.max(largestInUsePadding, lastButton.measuredWidth)
                }
                // e.g. widest 300, three buttons, target 1000: 900 is under 1000, so the shares
                // are 333, 333 and 334, with the last button taking the remainder.
                val requiredWidth = if (largestInUsePadding * numChildren < minimumWidth) {
                    minimumWidth
                } else {
                    largestInUsePadding * numChildren
                }
                for (i in 0 until numChildren) {
                    val lastView = getChildAt(i)
                    val layoutParams = lastView.layoutParams
                    if (i < numChildren - 1) {
                        layoutParams.width = requiredWidth / numChildren
                    } else {
                        layoutParams.width = requiredWidth / numChildren + requiredWidth % numChildren
                    }
                    lastView.layoutParams = layoutParams
                }
            }
        }
        // Called after the children's layout params change, so LinearLayout measures them at the
        // new widths.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
