/*
 * SpannableStringBuilder whose Span values cover the text they arrive with. Spans given to the
 * constructor cover the whole initial text, and spans given to appendSpans cover only the appended
 * piece.
 */
package com.misaren.util

import android.text.Spannable
import android.text.SpannableStringBuilder

/**
 * A [SpannableStringBuilder] that applies [Span]s to the text it is given.
 */
class Spans(text: CharSequence = "", vararg spans: Span) : SpannableStringBuilder(text) {

    private var flag: Int = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE


    init {
        spans.forEach { setSpan(it, 0, length) }
    }

    override fun get(index: Int): Char {
        return super.get(index)
    }

    fun appendSpans(text: CharSequence, vararg spans: Span): Spans {
        super.append(text)
        // The span covers the newly appended range. For example, appending "cde" to "ab" gives
        // length 5, so the span covers 2 to 5.
        spans.forEach { setSpan(it, length - text.length, length) }
        return this
    }

    override infix fun append(text: CharSequence): Spans {
        super.append(text)
        return this
    }

    /**
     * SpannableStringBuilder's constructor copies the spans of Spanned text, so the copy keeps its
     * formatting.
     */
    fun copy(): Spans = Spans(this)

    private fun setSpan(span: Span, start: Int, end: Int) {
        return setSpan(span.span(), start, end, flag)
    }

}
