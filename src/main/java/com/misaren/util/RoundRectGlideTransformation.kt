/*
 * Glide transformation that redraws a bitmap at its own size with corners rounded by a fixed
 * radius. The Glide entry point checks the size, draws through the pool-based overload and wraps
 * the result. The cache key includes the radius.
 */
package com.misaren.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.util.Util
import java.security.MessageDigest

/**
 * Makes a bitmap round, but with rounded corners instead of circular
 */
class RoundRectGlideTransformation(private val radius: Float) : Transformation<Bitmap> {

    override fun transform(context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        // Sizes of zero or less are rejected unless they equal Target.SIZE_ORIGINAL.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height"
                    + outHeight + ". less than or equal to zero and not Target.SIZE_ORIGINAL")
        }
        val pool = Glide.get(context).bitmapPool

        val toTransform: Bitmap = resource.get()

        // outWidth and outHeight are only checked; the result keeps the source size.
        val transformed: Bitmap = transform(pool, toTransform)

        // A new bitmap is wrapped with the pool; the same bitmap reuses the original resource.
        return if (toTransform == transformed) resource else BitmapResource.obtain(transformed, pool)!!
    }

    fun transform(pool: BitmapPool, toTransform: Bitmap): Bitmap {
        val width = toTransform.width
        val height = toTransform.height

        // ARGB_8888 keeps an alpha channel, so the corners can be transparent.
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // setup the paint to draw the source bitmap through a shader
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // For example, a 200x100 source with radius 16 loses a 16-pixel arc at each corner.
        canvas.drawRoundRect(rect, radius, radius, paint);
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // For radius 8f the key text is RoundRectGlideTransformation(radius: 8.0).
        messageDigest.update("RoundRectGlideTransformation(radius: $radius)".toByteArray())
    }
}
