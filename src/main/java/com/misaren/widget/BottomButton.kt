/*
 * Builds a white, single-line, uppercased action button whose background depends on its Position
 * and that can show an icon above the label. All layout setup happens once in the constructor.
 * Afterwards, setIconText swaps the top compound drawable, either to a plain resource or to a
 * bitmap copy with text drawn on it, and keeps the text paint for reuse. Clicks are forwarded to
 * the supplied lambda.
 */
package com.misaren.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.text.TextPaint
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.cloversites.echo.R
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.dpToPx
import java.util.Locale

@SuppressLint("AppCompatCustomView")
class BottomButton(
    context: Context,
    position: Position,
    @DrawableRes iconResId: Int?,
    @StringRes textResId: Int,
    isWhite: Boolean = false,
    clickListener: () -> Unit
) :
    AppCompatButton(context) {

    /**
     * Selects the background drawable; ALONE also gets a wider minimum width, and ALONE_LARGE
     * never shows an icon.
     */
    enum class Position {
        ALONE_LARGE,
        ALONE,
        LEFT,
        RIGHT,
        CENTER
    }

    private var currentIconText: String? = null
    private var currentIconResId: Int? = null
    private var iconTextPaint: TextPaint? = null

    init {
        val displayMetric = context.resources.displayMetrics

        when (position) {
            Position.ALONE_LARGE -> setBackgroundResource(R.drawable.bg_btn_action_alone_large)
            Position.ALONE -> setBackgroundResource(R.drawable.bg_btn_action_alone)
            Position.LEFT -> setBackgroundResource(R.drawable.bg_btn_action_left)
            Position.RIGHT -> setBackgroundResource(R.drawable.bg_btn_action_right)
            Position.CENTER -> setBackgroundResource(R.drawable.bg_btn_action_center)
        }

        // Minimum width is 168dp for ALONE and 90dp for every other position.
        setMinWidth(
            displayMetric.dpToPx(
                if (position == Position.ALONE) 168F else 90F
            ).toInt()
        )

        // Top padding pushes the icon down so its bottom lands at the middle of an 86dp container;
        // e.g. if the container is 172px, half is 86px, and a 48px icon leaves 38px of top
        // padding.
        if (position != Position.ALONE_LARGE && iconResId != null) {
            val containerHeight: Int = displayMetric.dpToPx(86f).toInt()
            val iconPadding: Int = displayMetric.dpToPx(12f).toInt()
            compoundDrawablePadding = displayMetric.dpToPx(5f).toInt()
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            val bottomPadding = (containerHeight / 2)
            val icon = context.getDrawableCompat(iconResId)
            if (isWhite) {
                icon.setTint(ContextCompat.getColor(context, R.color.white))
            }
            @Suppress("DEPRECATION")
            setPadding(
                iconPadding,
                bottomPadding - icon.intrinsicHeight,
                iconPadding,
                0
            )

            @Suppress("DEPRECATION")
            setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
        }

        this.isSingleLine = true
        this.maxLines = 1

        // Uppercasing uses the device's default locale, so case rules follow the user's language
        // setting.
        text = context.getString(textResId).uppercase(Locale.getDefault())

        setOnClickListener {
            clickListener.invoke()
        }
        this.setTextColor(Color.WHITE)
    }

    fun setIconText(@DrawableRes drawableResId: Int, text: String?) {
        if (currentIconText == text && currentIconResId != null && currentIconResId == drawableResId) {
            return
        }
        // With no text, the resource is shown unchanged through the resource-id overload.
        if (text == null) {
            @Suppress("DEPRECATION")
            setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0)

            return
        }
        // The paint is built on first use and stored in iconTextPaint for later calls:
        // anti-aliased white text at 14dp, centred, in the brand font.
        var paint = iconTextPaint
        if (paint == null) {
            paint = TextPaint()
            paint.typeface = ResourcesCompat.getFont(context, R.font.brandon_text_medium_normal)
            paint.textSize = resources.dpToPx(14F)
            paint.color = Color.WHITE
            paint.bgColor = Color.BLUE
            paint.isAntiAlias = true
            paint.textAlign = Paint.Align.CENTER
            paint.style = Paint.Style.FILL

            iconTextPaint = paint
        }
        // The decoded bitmap is copied as a mutable ARGB_8888 bitmap because a Canvas can only
        // draw onto a mutable bitmap.
        @Suppress("DEPRECATION")
        val imageBitmap = BitmapFactory.decodeResource(resources, drawableResId)
            .copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(imageBitmap)
        // Text is centred horizontally, with textAlign CENTER and x at half the width, and its
        // baseline sits 17dp below the bitmap top.
        canvas.drawText(text, (imageBitmap.width / 2F), resources.dpToPx(17F), paint)

        @Suppress("DEPRECATION")
        setCompoundDrawablesWithIntrinsicBounds(null, BitmapDrawable(resources, imageBitmap), null, null)
    }
}
