/*
 * View helpers for toggling visibility and for reacting to layout passes. doOnLayout runs a
 * callback once and then removes itself. The keyboard check runs on every pass and compares the
 * window's visible frame with the enclosing content view's height, less the status bar. The caller
 * must keep the returned listener to remove it later.
 */
package com.misaren.extensions

import android.graphics.Rect
import android.view.View
import android.view.ViewParent
import android.view.ViewTreeObserver

var View.gone: Boolean
    get() = visibility == View.GONE
    set(value) {
        // Setting false always yields VISIBLE, even if the view was INVISIBLE before.
        visibility = if (value) View.GONE else View.VISIBLE
    }

fun View.setInvisible(value: Boolean) {
    visibility = if (value) View.INVISIBLE else View.VISIBLE
}

private const val IS_KEYBOARD_VISIBLE_MIN_DIFF_DP = 80f
inline fun View.doOnLayout(crossinline action: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
            private var alive = true

            override fun onGlobalLayout() {
                // The flag stops action from running a second time if another layout pass reaches
                // this listener before removal takes effect.
                if (!alive) return
                alive = false
                action()
                viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        }
    )
}

fun View.doOnKeyboardVisibilityChange(
    rect: Rect,
    action: (isVisible: Boolean) -> Unit
): ViewTreeObserver.OnGlobalLayoutListener {
    // At density 3, the 80 dp threshold is 240 px, so the window must shrink by more than 240 px
    // to count as the keyboard showing.
    val minHeight = IS_KEYBOARD_VISIBLE_MIN_DIFF_DP * resources.displayMetrics.density
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        rootView.getWindowVisibleDisplayFrame(rect)
        // Walk up the parents until the android.R.id.content view is reached
        var tempView: ViewParent? = this.parent
        while (tempView != null && tempView is View) {
            if (tempView.id == android.R.id.content) {
                break
            }
            tempView = (tempView as View).parent
        }
        // If no ancestor has the content id, the walk ends on null or on a parent that is not a
        // View, and rootView's height is used instead.
        val contentView: View? = tempView as? View

        val screenHeight = contentView?.measuredHeight ?: rootView.measuredHeight
        // For example, 2000 content minus 1200 visible minus 60 status bar is 740, which is above
        // 240, so the keyboard is reported visible.
        val heightDiff = screenHeight - rect.height() - (statusBarHeight ?: 0)
        val isVisible = heightDiff > minHeight
        action(isVisible)
    }
    viewTreeObserver.addOnGlobalLayoutListener(listener)
    return listener
}

val View.statusBarHeight: Int?
    get() {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId)
        }
        return null
    }
