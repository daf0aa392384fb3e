@file:JvmName("SpansKt")

package com.misaren.util

import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

fun String.span(span: Span): SpannableStringBuilder =
        SpannableStringBuilder(this).span(span)

fun SpannableStringBuilder.span(span: Span): SpannableStringBuilder {
    // The span covers the whole current text; text inserted at either edge stays outside it.
    setSpan(span.span(), 0, length, SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

/**
 * A copy of [text] (with the spans it already has) that [span] covers completely.
 */
fun span(text: CharSequence, span: Span): SpannableStringBuilder =
        SpannableStringBuilder(text).span(span)
