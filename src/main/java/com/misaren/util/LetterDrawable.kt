/*
 * Draws a bitmap resource stretched to the drawable's bounds with rounded corners, and centres the
 * given text on top in bold white. The constructor loads the bitmap. onBoundsChange records the
 * target size and scales the text to two thirds of the height. draw() maps the bitmap onto that
 * size with a shader and then draws the text.
 */
package com.misaren.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

class LetterDrawable(private val context: Context, private val radius: Float,

                     @DrawableRes private val baseDrawable: Int,

                     private val text: String) : Drawable() {

    private val textPaint = TextPaint()

    private val bitmapPaint = Paint()

    private val bitmap: Bitmap

    private val bitmapRect: RectF

    private val boundsRect = RectF()

    private val shaderMatrix = Matrix()

    private var rebuildShader = true

    init {
        // Precondition: baseDrawable must resolve to a BitmapDrawable. Otherwise the !! or the
        // cast throws during construction.
        val drawable = ContextCompat.getDrawable(context, baseDrawable)!! as BitmapDrawable
        bitmap = drawable.bitmap
        bitmapRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())

        textPaint.color = Color.WHITE
        textPaint.isAntiAlias = true
        textPaint.isFakeBoldText = true
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER

        bitmapPaint.style = Paint.Style.FILL
        bitmapPaint.isAntiAlias = true
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // The rectangle starts at 0,0, so drawing uses the bounds' width and height but not their
        // offset.
        boundsRect.set(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat())
        rebuildShader = true
        // For example, bounds 96 px tall give a text size of 64 px.
        textPaint.textSize = bounds.height() * 2 / 3f
    }

    override fun draw(canvas: Canvas) {
        if (rebuildShader) {
            shaderMatrix.reset()
            // FILL scales each axis on its own. For example, a 100x50 bitmap in 200x200 bounds is
            // scaled by 2 horizontally and 4 vertically, so the aspect ratio is not kept.
            shaderMatrix.setRectToRect(
                    bitmapRect,
                    boundsRect,
                    Matrix.ScaleToFit.FILL
            )

            val bitmapShader = BitmapShader(
                    bitmap,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP
            )
            bitmapShader.setLocalMatrix(shaderMatrix)
            bitmapPaint.shader = bitmapShader
        }
        // The bitmap is painted through its shader as the fill of a rounded rectangle, which clips
        // it to the corner radius.
        canvas.drawRoundRect(boundsRect, radius, radius, bitmapPaint)

        // Align.CENTER makes x the midpoint of the text, so half the width centres it
        // horizontally.
        val textXPos = boundsRect.width() / 2f
        // Ascent is negative, so this shifts the baseline down to centre the glyphs vertically.
        // For example, with height 90, ascent -40 and descent 10, the baseline is 45 - (-30)/2 =
        // 60.
        val textYPos = boundsRect.height() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(text, textXPos, textYPos, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        // Alpha is applied only to the text; the bitmap paint keeps full opacity.
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // The colour filter likewise affects only the text.
        textPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
