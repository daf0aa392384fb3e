package com.misaren.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.misaren.extensions.dpToPx
import kotlin.math.roundToInt

/**
 * A text style that [Spans] and [span] set on a range of text.
 *
 * [span] makes a new span object on every call, because one span object can cover only one range
 * of a text.
 */
sealed class Span {

    abstract fun span(): Any

    /** Draws the text in the font resource [fontResId]. */
    class Font(context: Context, @FontRes fontResId: Int) : Span() {
        private val typeface = ResourcesCompat.getFont(context, fontResId)

        override fun span(): Any = CustomFontSpan(typeface)
    }

    /** Sets the text size in sp, e.g. 12.5f; it follows the user's font scale. */
    class TextSize(context: Context, sizeSp: Float) : Span() {
        private val sizePx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sizeSp, context.resources.displayMetrics
        ).roundToInt()

        override fun span(): Any = AbsoluteSizeSpan(sizePx)
    }

    /** Colors the text with an ARGB color value. */
    class Color(@ColorInt private val color: Int) : Span() {
        override fun span(): Any = ForegroundColorSpan(color)
    }

    /** Colors the text with a color resource, resolved once when the span is made. */
    class ColorResId(context: Context, @ColorRes colorResId: Int) : Span() {
        private val color = ContextCompat.getColor(context, colorResId)

        override fun span(): Any = ForegroundColorSpan(color)
    }

    /**
     * Makes the text clickable. Clicks only arrive when the TextView has a LinkMovementMethod.
     * The text keeps the platform's link look (link color, underlined).
     */
    class Link(private val onClick: () -> Unit) : Span() {
        override fun span(): Any = object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }
    }

    /**
     * Replaces the text with a drawable at its intrinsic size, sitting on the baseline and moved
     * down by [offsetDp] (a negative value moves it up).
     */
    class Image(
        private val context: Context,
        @DrawableRes private val drawableResId: Int,
        private val offsetDp: Float = 0f
    ) : Span() {
        override fun span(): Any {
            val drawable = ContextCompat.getDrawable(context, drawableResId)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            return OffsetImageSpan(drawable, context.dpToPx(offsetDp))
        }
    }

    private class OffsetImageSpan(drawable: Drawable, private val offsetPx: Float) :
        ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE) {

        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            canvas.save()
            canvas.translate(0f, offsetPx)
            super.draw(canvas, text, start, end, x, top, y, bottom, paint)
            canvas.restore()
        }
    }
}
