/*
 * Wraps every non-null drawable given to the view in a ParallaxDrawable. The offset property is
 * stored and forwarded to the current wrapper, so a later image starts at the current offset.
 */
package com.misaren.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Version of [ImageView] capable of displaying parallaxed images via [ParallaxDrawable].
 */
class ParallaxImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Null while no image is set, so offset changes are then only stored.
     */
    private var parallaxDrawable: ParallaxDrawable? = null
    var offset: Float = 0f
        set(newValue) {
            // The offset is stored even with no drawable so the next wrapper can use it.
            field = newValue
            parallaxDrawable?.setOffset(newValue)
        }

    override fun setImageDrawable(drawable: Drawable?) {
        if (drawable == null) {
            parallaxDrawable = null
            super.setImageDrawable(drawable)
        } else { //we do want it parallaxed
            // The new wrapper receives the current offset before display.
            parallaxDrawable = ParallaxDrawable(drawable).apply { setOffset(this@ParallaxImageView.offset) }
            super.setImageDrawable(parallaxDrawable)
        }
    }

}
