package com.misaren.util

import android.content.res.TypedArray
import android.widget.TextView
import com.misaren.echoprayer.R
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * An Interceptor that sets the shadow layer for TextView.
 */
class TextShadowInterceptor : Interceptor {
    /**
     * ViewPump interceptor that lets inflation finish, then reads the shadow attributes of any
     * TextView from its layout attributes. If at least one of them is set, it applies them through
     * applyShadow. Attributes that are not set stay null in value, which separates them from an
     * explicit zero.
     */
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val inflateResult = chain.proceed(chain.request())
        val view = inflateResult.view
        if (view is TextView) {
            val typedArray = view.context.theme.obtainStyledAttributes(
                inflateResult.attrs,
                R.styleable.TextView,
                0, 0)
            if (typedArray != null) {
                val xOffset = value(typedArray, R.styleable.TextView_shadowXOffset)
                val yOffset = value(typedArray, R.styleable.TextView_shadowYOffset)
                val radius = value(typedArray, R.styleable.TextView_shadowBlurRadius)
                // Applied when any of xOffset, yOffset or radius is set.
                // Missing values become 0.
                if (xOffset != null || yOffset != null || radius != null)
                    // getDimension has already converted the values to pixels, so isPx is true.
                    // The TextView's current shadowColor is kept.
                    view.applyShadow(xOffset ?: 0F, yOffset ?: 0F, radius ?: 0F, true)
                // The typed array is recycled only when it was obtained.
                typedArray.recycle()
            }
        }
        return inflateResult
    }

    /**
     * Returns null when the attribute is not set. For example, a view that sets only a blur radius
     * of 4px gets the shadow (0, 0, 4).
     */
    private fun value(typedArray: TypedArray, index: Int): Float? {
        return if (typedArray.hasValue(index)) {
            typedArray.getDimension(index, 0f);
        } else {
            null
        }
    }
}
