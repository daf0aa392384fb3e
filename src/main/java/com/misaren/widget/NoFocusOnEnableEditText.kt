/*
 * Keeps an editable text field from taking focus when it is turned back on, and tidies its
 * selection, long-press and link-tap handling. The isEnabling flag is set only around the
 * super.setEnabled call, so any requestFocus made inside that call is refused. An invalid
 * selection is moved to the start, and an exception thrown during a long click is swallowed. When
 * the movement method is a LinkMovementMethod, a touch that lands on a ClickableSpan goes to that
 * method; all other touches get normal editing behaviour.
 */
package com.misaren.widget

import android.content.Context
import android.graphics.Rect
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that will NOT request focus when enabled via [setEnabled].
 */
class NoFocusOnEnableEditText(context: Context, attrs: AttributeSet?) :
    AppCompatEditText(context, attrs) {

    /**
     * True only while setEnabled(true) is running; requestFocus reads it to refuse focus.
     */
    private var isEnabling: Boolean = false

    override fun setEnabled(enabled: Boolean) {
        // Set before the super call so that focus requests triggered inside it see the flag;
        // disabling leaves it false.
        isEnabling = enabled
        super.setEnabled(enabled)
        // Reset afterwards so later focus requests behave normally again.
        isEnabling = false
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean =
        if (isEnabling) false else super.requestFocus(direction, previouslyFocusedRect)

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        //for an invalid (-1, -1) selection, place the cursor at the start instead
        if (selStart != -1 && selEnd != -1) {
            super.onSelectionChanged(selStart, selEnd)
        } else {
            val spannable = this.text
            if (spannable is Spannable) {
                Selection.setSelection(spannable, 0, 0)
            }
        }
    }

    override fun performLongClick(): Boolean {
        return try {
            super.performLongClick() //may throw; treated as not handled
        } catch (ex: Exception) {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val text = text
        if (text != null && event != null && movementMethod is LinkMovementMethod) {
            // Converts view coordinates into layout coordinates, e.g. touch x 50 with
            // totalPaddingLeft 16 and scrollX 0 gives 34.
            val x = event.x.toInt() - totalPaddingLeft + scrollX
            val y = event.y.toInt() - totalPaddingTop + scrollY

            val spans = with(layout) {
                val line = getLineForVertical(y)
                // getLineForVertical clamps to the last line, so a touch below the text must be
                // rejected here.
                if (getLineBottom(line) >= y) { //touch event is on a line's bounds
                    val offset = getOffsetForHorizontal(line, x.toFloat())
                    // getOffsetForHorizontal also clamps, so without this a tap past the end of
                    // the last line would hit its final character.
                    if (line < lineCount - 1 || x < getLineWidth(line)) { //touch event didn't occur after end of last line
                        text.getSpans(offset, offset, ClickableSpan::class.java)
                    } else null
                } else null
            }

            // The touch is consumed only when a span lies under it; otherwise normal cursor
            // handling applies.
            if (spans != null && spans.isNotEmpty()) {
                movementMethod?.onTouchEvent(this, text, event)
                return true
            }
        }

        return super.onTouchEvent(event)
    }

}
