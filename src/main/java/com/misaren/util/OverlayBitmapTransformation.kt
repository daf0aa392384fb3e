/*
 * A Glide transformation that copies the source bitmap at its own size, ignoring outWidth and
 * outHeight, and then paints a translucent black layer over it. Equality, hash code and disk cache
 * key are all constant, so Glide treats every instance as the same transformation.
 */
package com.misaren.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest

class OverlayBitmapTransformation : BitmapTransformation() {

  override fun transform(
    pool: BitmapPool,
    toTransform: Bitmap,
    outWidth: Int,
    outHeight: Int
  ): Bitmap {
    // The copy matches the source's width, height and config, so the requested output size has no
    // effect.
    val transformed = Bitmap.createBitmap(toTransform.width, toTransform.height, toTransform.config)
    val canvas = Canvas(transformed)
    canvas.drawBitmap(toTransform, Matrix(), null)
    // Darken the image with a translucent black overlay
    canvas.drawColor(Color.parseColor("#a3000000"))
    return transformed
  }

  override fun equals(other: Any?): Boolean {
    // Any two instances are equal because the class holds no settings.
    return other is OverlayBitmapTransformation
  }

  @Throws(UnsupportedEncodingException::class)
  override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    // The disk cache key is the same fixed bytes for every instance, in line with equals.
    messageDigest.update(ID_BYTES)
  }

  override fun hashCode(): Int {
    // A fixed hash keeps hashCode consistent with an equals that matches any instance.
    return 722809441
  }

  companion object {
    private val ID = "com.bumptech.glide.transformations.FillSpace"
    private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))
  }
}
