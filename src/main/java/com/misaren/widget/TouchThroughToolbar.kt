/*
 * A Toolbar with a fixed title text style whose own onTouchEvent never consumes a touch, so
 * touches it would otherwise handle reach views behind it.
 */
package com.misaren.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.Toolbar
import com.cloversites.echo.R

class TouchThroughToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {
    init {
        setTitleTextAppearance(
                getContext(),
                R.style.AppTheme_ToolbarTitleTextStyle)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Children such as buttons still get events through normal dispatch; only the toolbar's
        // own handling declines them.
        return false
    }
}
