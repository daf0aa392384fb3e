package com.misaren.util

import android.content.res.TypedArray
import android.widget.TextView
import com.misaren.echoprayer.R
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * An Interceptor that sets vector compat compound drawables for TextView.
 */
class TextViewDrawableCompatInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // Inflation runs first so the built view and its attributes are available.
        val result = chain.proceed(chain.request())
        val view = result.view()
        if (view is TextView) {
            val typedArray = view.context.theme.obtainStyledAttributes(
                    result.attrs(),
                    R.styleable.TextView,
                    0, 0)
            if (typedArray != null) {
                val left = resId(typedArray, 1)
                val right = resId(typedArray, 4)
                val top = resId(typedArray, 2)
                val bottom = resId(typedArray, 0)
                // Tint is only passed along; on its own it does not trigger the call.
                val tint = color(typedArray, 3)

                // Runs only if at least one drawable attribute is present.
                if (left != null
                        || right != null
                        || top != null
                        || bottom != null)
                    view.setCompoundDrawablesVectorCompat(
                            tint, left, right, top, bottom)
                // Returned to the pool; the array must not be read after this.
                typedArray.recycle()
            }
        }
        return result
    }

    /**
     * Null means the attribute is absent, distinct from the fallback 0.
     */
    private fun resId(typedArray: TypedArray, index: Int): Int? {
        return if (typedArray.hasValue(index)) {
            typedArray.getResourceId(index, 0);
        } else {
            null
        }
    }
    /**
     * Null means the attribute is absent, distinct from a color value of 0.
     */
    private fun color(typedArray: TypedArray, index: Int): Int? {
        return if (typedArray.hasValue(index)) {
            typedArray.getColor(index, 0);
        } else {
            null
        }
    }
}
