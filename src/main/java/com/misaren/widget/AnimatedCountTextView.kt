package com.misaren.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that shows a whole-number count, either at once or counting up to it from zero.
 */
class AnimatedCountTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var animator: ValueAnimator? = null

    /**
     * Shows [count]. When [animated], the text counts up from 0 to [count]; otherwise it shows the
     * count straight away. A new call cancels a count still running.
     */
    fun setCount(count: Int, animated: Boolean) {
        animator?.cancel()
        animator = null
        if (animated) {
            animator = ValueAnimator.ofInt(0, count).apply {
                duration = COUNT_DURATION_MS
                addUpdateListener { text = (it.animatedValue as Int).toString() }
                start()
            }
        } else {
            text = count.toString()
        }
    }

    private companion object {
        const val COUNT_DURATION_MS = 1000L
    }
}
