/*
 * Shows text cut to a set number of lines, ending in an ellipsis and a tappable label that swaps
 * in the full text. Each external setText stores the full text, builds a trimmed copy by measuring
 * it with StaticLayout at the current content width, and then pushes one of the two copies to the
 * underlying TextView. Trimming needs a measured width, so text set before layout gives an empty
 * trimmed copy until onSizeChanged recomputes and reapplies it. Only setTrimmableText clears the
 * expanded flag, so after a tap, plain setText calls keep showing the full text.
 */
package com.misaren.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import com.misaren.echoprayer.R

class ReadMoreTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private val ellipsis = "\u2026"
    private val clickableMovementMethod = LinkMovementMethod.getInstance()

    @ColorInt
    private val readMoreTextColor: Int
    private val maxLineCount: Int
    private var readMoreText: String
    private var readMoreTypeface: Typeface?
    private val viewMoreSpan: ReadMoreClickableSpan

    private var fullText: CharSequence? = null
    private var trimmedText: CharSequence? = null

    /**
     * Set while the movement method is assigned, so any setText that reaches the override in that
     * window is ignored and cannot replace fullText with the displayed copy.
     */
    private var inSetText: Boolean = false
    private var textExpanded: Boolean = false
    private var bufferType: TextView.BufferType? = null

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView).apply {
            readMoreTextColor = getColor(R.styleable.ReadMoreTextView_readMoreTextColor, Color.BLACK)
            maxLineCount = getInt(R.styleable.ReadMoreTextView_readMoreMaxLines, 3)

            // The label attribute is required, and construction throws if it is missing.
            readMoreText = getString(R.styleable.ReadMoreTextView_readMoreText)!!
            val fontId = getResourceId(R.styleable.ReadMoreTextView_readMoreFont, 0)
            readMoreTypeface = if (fontId == 0) null else ResourcesCompat.getFont(context, fontId)

            recycle()
        }
        viewMoreSpan = ReadMoreClickableSpan()
    }

    fun setTrimmableText(text: CharSequence) {
        textExpanded = false
        setText(text)
    }

    /**
     * Pushes the current copy straight to the superclass, which does not come back through the
     * override, then enables span clicks; the transparent highlight hides the press highlight
     * behind the tapped label.
     */
    private fun setText() {
        if (textExpanded) {
            super.setText(fullText, bufferType)
        } else {
            super.setText(trimmedText, bufferType)
        }
        inSetText = true
        movementMethod = clickableMovementMethod
        highlightColor = Color.TRANSPARENT
        inSetText = false
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        if (!inSetText) {
            fullText = text
            bufferType = type
            refreshTrimIndex()
            setText()
        }
    }

    /**
     * Covers only the last trimText.length characters, so the ellipsis stays plain: for "ab…More"
     * (7 chars) and "More", the span runs from 3 to 7.
     */
    private fun addClickableSpan(
            s: SpannableStringBuilder,
            trimText: CharSequence?
    ): CharSequence {
        s.setSpan(
                viewMoreSpan,
                s.length - trimText!!.length,
                s.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return s
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        // Line breaks depend on the width, so the trimmed copy must be rebuilt before the text is
        // applied again.
        refreshTrimIndex()
        // Re-apply the text once the new size has been laid out
        post { setText() }
    }

    private fun refreshTrimIndex() {
        val text = fullText ?: return
        if (this.measuredWidth == 0 || text.isEmpty()) {
            trimmedText = ""
            return
        }

        val lineCount = lineCount(text)
        if (lineCount <= maxLineCount) {
            trimmedText = text
        } else {

            val trimIndex = initialTrimEndIndex(text)
            this.trimmedText = trimToFit(text, trimIndex)
        }
    }

    /**
     * Gives the offset just past the last character of the last allowed line; with maxLineCount 3
     * this is the end of line index 2 at the content width.
     */
    private fun initialTrimEndIndex(text: CharSequence): Int {
        val lineEnd = StaticLayout(text, paint,
                measuredWidth - paddingLeft - paddingRight,
                Layout.Alignment.ALIGN_NORMAL, 0f, 0f, false)
                .getLineEnd(maxLineCount - 1)

        return lineEnd
    }

    /**
     * Keeps the first trimIndex characters and appends the ellipsis and label; if the result
     * spills past maxLineCount lines, it retries one character shorter in a recursive call.
     */
    private fun trimToFit(text: CharSequence, trimIndex: Int): CharSequence {
        val trimText = SpannableStringBuilder(text, 0, trimIndex)
                .append(ellipsis)
                .append(readMoreText)
        val trimTextWithSpan = addClickableSpan(trimText, readMoreText)

        return if (lineCount(trimTextWithSpan) <= maxLineCount) {
            trimTextWithSpan
        } else {
            trimToFit(text, trimIndex - 1)
        }
    }

    private fun lineCount(text: CharSequence): Int {
        return StaticLayout(text, paint,
                measuredWidth - paddingLeft - paddingRight,
                Layout.Alignment.ALIGN_NORMAL, 0f, 0f, false)
                .lineCount
    }

    /**
     * A tap only expands, and nothing here collapses the text again.
     */
    private inner class ReadMoreClickableSpan : ClickableSpan() {

        override fun onClick(widget: View) {
            textExpanded = true
            setText()
        }

        /**
         * Does not call super, so the configured colour and optional font replace the default link
         * styling and underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = readMoreTextColor
            if (readMoreTypeface != null) {
                ds.typeface = readMoreTypeface
            }
        }
    }
}
