/*
 * Message text view that measures normally, then narrows its width to the widest laid-out line
 * plus compound padding, so wrapped text doesn't leave empty space beside it. setMessage switches
 * between bubble styling and a larger emoji style with no background.
 */
package com.misaren.widget

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import android.util.TypedValue

import androidx.annotation.DrawableRes
import androidx.emoji.widget.EmojiAppCompatTextView

import com.misaren.extensions.dpToPx

class WidthWrappingEmojiTextView(context: Context?, attrs: AttributeSet?) : EmojiAppCompatTextView(context, attrs) {

    private var isEmojiOnly: Boolean = false

    /**
     * Emoji-only messages lose the background, get 7dp side padding and use 34sp text; other
     * messages get the given background at 16sp.
     */
    fun setMessage(text: String, @DrawableRes messageBackground: Int, isEmojiOnly: Boolean) {
        this.isEmojiOnly = isEmojiOnly

        setBackgroundResource(if (isEmojiOnly) 0 else messageBackground)
        if (isEmojiOnly) {
            val emojiSidePaddingPx = resources.dpToPx(7f).toInt()
            setPadding(emojiSidePaddingPx, 0, emojiSidePaddingPx, 0)
        }

        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isEmojiOnly) 34f else 16f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val layout = layout

        if (layout != null) {
            val maxTextWidth = getMaxLineWidth(layout)
            // Rounds the widest line up so no glyph is cut off; the height from super is kept.
            val textViewWidth = Math.ceil(maxTextWidth).toInt() + compoundPaddingLeft + compoundPaddingRight

            setMeasuredDimension(textViewWidth, measuredHeight)
        }
    }

    private fun getMaxLineWidth(layout: Layout): Double {
        var maxWidth = 0.0f
        val lines = layout.lineCount
        for (i in 0 until lines) {
            val lineWidth = layout.getLineWidth(i)
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth
            }
        }

        return maxWidth.toDouble()
    }
}
