/*
 * An app bar that takes touches only while its alpha is above 0.5; once half faded or more, it
 * returns false so touches go to views beneath.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.appbar.AppBarLayout

class TouchHandlingAppBarLayout(context: Context, attrs: AttributeSet?) : AppBarLayout(context, attrs) {
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (alpha > .5f) {
            super.dispatchTouchEvent(ev)
        } else {
            false
        }
    }
}
