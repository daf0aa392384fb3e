/*
 * A ViewPump inflation interceptor that lets an EditText use a separate font while empty, read
 * from the hintFont attribute of the EditText styleable. Inflation proceeds first; then any
 * EditText whose attributes carry a hint font gets a text watcher that switches to that font when
 * the text is empty and back to the inflated typeface otherwise. Other views are returned
 * unchanged.
 */
package com.misaren.util

import android.content.res.TypedArray
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import com.misaren.echoprayer.R
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

class EditTextHintTypefaceInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view

        if (view is EditText) {
            val editText = view

            // With no hint font, no listener is added.
            val attributes = editText.context.theme.obtainStyledAttributes(result.attrs, R.styleable.EditText, 0, 0)
            attributes?.let {
                value(it, R.styleable.EditText_hintFont)?.let {
                    val hintFont = ResourcesCompat.getFont(editText.context, it)
                    // Captured once here, so a typeface set later by other code is replaced with
                    // this one as soon as text is typed.
                    val regularFont = editText.typeface

                    editText.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            // This space intentionally blank
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // Looks at the whole text after each change: typing a first character
                            // restores the regular font, deleting the last one brings back the
                            // hint font.
                            if (editText.text.isEmpty()) {
                                editText.typeface = hintFont
                            } else {
                                editText.typeface = regularFont
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {
                            // This space intentionally blank
                        }
                    })

                    // The watcher fires only on changes, so a field that starts empty needs the
                    // hint font set here.
                    if (editText.text.isEmpty()) {
                        editText.typeface = hintFont
                    }
                }
                it.recycle()
            }
        }

        return result
    }

    /**
     * Returns the resource id when the attribute is present, or null when it is absent.
     */
    private fun value(typedArray: TypedArray, index: Int): Int? =
            if (typedArray.hasValue(index)) {
                typedArray.getResourceId(index, 0)
            } else {
                null
            }
}
