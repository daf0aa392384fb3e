package com.misaren.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.misaren.extensions.pxToDp

/**
 * Pull-to-refresh around one scrolling child. Pulling down while the child is scrolled to its top
 * brings a spinner down from the top edge; letting go past the trigger distance leaves it spinning
 * and calls the refresh listener, letting go earlier sends it back. The owner ends the refresh by
 * setting isRefreshing to false. While disabled, pulls are ignored.
 */
class SwipeRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val spinnerSize = resources.pxToDp(40f)
    private val refreshingOffset = resources.pxToDp(16f)
    private val triggerDistance = resources.pxToDp(64f)
    private val maxPullDistance = resources.pxToDp(96f)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val spinner = ProgressBar(context).apply {
        isIndeterminate = true
        val padding = resources.pxToDp(8f).toInt()
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.WHITE)
        }
        // Elevation keeps the spinner drawn above the content added after it.
        elevation = resources.pxToDp(4f)
        translationY = -spinnerSize
        visibility = View.INVISIBLE
    }

    private var onRefreshListener: (() -> Unit)? = null

    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    private var initialDownY = 0f
    private var dragStartY = 0f
    private var isBeingDragged = false
    private var pullDistance = 0f

    init {
        addView(spinner, LayoutParams(spinnerSize.toInt(), spinnerSize.toInt(), Gravity.TOP or Gravity.CENTER_HORIZONTAL))
    }

    /**
     * Setting this shows or hides the spinner without calling the listener.
     */
    var isRefreshing = false
        set(value) {
            if (field == value) return
            field = value
            if (value) showSpinner(refreshingOffset) else hideSpinner()
        }

    fun setOnRefreshListener(listener: () -> Unit) {
        onRefreshListener = listener
    }

    private val target: View?
        get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== spinner }

    private fun canChildScrollUp(): Boolean = target?.canScrollVertically(-1) ?: false

    private fun canStartPull(): Boolean = isEnabled && !isRefreshing && !canChildScrollUp()

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!canStartPull()) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                initialDownY = ev.y
                isBeingDragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                val index = ev.findPointerIndex(activePointerId)
                if (index < 0) return false
                startDragIfPulled(ev.getY(index))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isBeingDragged = false
                activePointerId = MotionEvent.INVALID_POINTER_ID
            }
        }
        return isBeingDragged
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isBeingDragged && !canStartPull()) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                initialDownY = ev.y
                isBeingDragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                val index = ev.findPointerIndex(activePointerId)
                if (index < 0) return false
                val y = ev.getY(index)
                startDragIfPulled(y)
                if (isBeingDragged) {
                    // Half the finger's travel, so the spinner lags behind as if on a spring.
                    pullDistance = ((y - dragStartY) / 2).coerceIn(0f, maxPullDistance)
                    spinner.animate().cancel()
                    spinner.visibility = View.VISIBLE
                    spinner.translationY = -spinnerSize + pullDistance
                    spinner.alpha = (pullDistance / triggerDistance).coerceAtMost(1f)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isBeingDragged) {
                    isBeingDragged = false
                    if (ev.actionMasked == MotionEvent.ACTION_UP && pullDistance >= triggerDistance) {
                        isRefreshing = true
                        onRefreshListener?.invoke()
                    } else {
                        hideSpinner()
                    }
                }
                pullDistance = 0f
                activePointerId = MotionEvent.INVALID_POINTER_ID
                return false
            }
        }
        return true
    }

    private fun startDragIfPulled(y: Float) {
        if (!isBeingDragged && y - initialDownY > touchSlop) {
            isBeingDragged = true
            dragStartY = initialDownY + touchSlop
        }
    }

    private fun showSpinner(offset: Float) {
        spinner.visibility = View.VISIBLE
        spinner.animate().cancel()
        spinner.animate().translationY(offset).alpha(1f).setDuration(ANIMATION_DURATION).start()
    }

    private fun hideSpinner() {
        spinner.animate().cancel()
        spinner.animate().translationY(-spinnerSize).alpha(0f).setDuration(ANIMATION_DURATION)
            .withEndAction { spinner.visibility = View.INVISIBLE }
            .start()
    }

    companion object {
        private const val ANIMATION_DURATION = 200L
    }
}
