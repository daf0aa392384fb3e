/*
 * Span that sets one Typeface for both drawing and measuring, so text widths match what is drawn.
 */
package com.misaren.util

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomFontSpan(private val font: Typeface?) : TypefaceSpan("") {
    override fun updateDrawState(ds: TextPaint) {
        ds.typeface = font
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = font
    }
}
