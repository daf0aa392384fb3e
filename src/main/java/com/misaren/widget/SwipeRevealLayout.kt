/*
 * Implements a horizontal swipe container that slides one inflated content child sideways to
 * reveal a panel built on each side. Touch events pass through a slop filter in handleTouchEvent,
 * which feeds a ViewDragHelper for dragging and settling and a gesture detector that tracks
 * scrolling and blocks parent interception. The drag callback clamps the content at the panel
 * widths, snaps it open or closed on release and shifts both panels by the same dx so they stay
 * against the content's edges. open and close record the chosen state in two flags, and onLayout
 * reads those flags to restore that state after each layout pass.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * The SwipeRevealLayout is a layout with a main view and two lateral views,
 * when the user swipes the main view to the left or right, the hidden views will appear.
 *
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {
    private lateinit var dragHelper: ViewDragHelper
    private val gestureDetector: GestureDetectorCompat
    private lateinit var contentView: View
    private lateinit var leftView: LinearLayout
    private lateinit var rightView: LinearLayout

    /**
     * Set by a scroll or fling and cleared on each down event; onInterceptTouchEvent reads it to
     * claim the gesture.
     */
    private var isScrolling: Boolean = false
    private var touchHasGonePastSlop: Boolean = false
    private var initialTouchPosition: Float = 0f
    /**
     * Recomputed after every handled event as whether the content is displaced by at least the
     * touch slop.
     */
    private var isOpenPastSlop: Boolean = false
    /**
     * Written by open and close and read by onLayout, so the last open or closed state survives a
     * relayout.
     */
    private var isOpenLeftBeforeInit: Boolean = false
    private var isOpenRightBeforeInit: Boolean = false

    private val gestureListener: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        private var hasDisallowed: Boolean = false

        override fun onDown(e: MotionEvent): Boolean {
            isScrolling = false
            hasDisallowed = false
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            isScrolling = true
            return false
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            isScrolling = true

            // Once disallowing has started, it stays on until the next onDown, even if the content
            // returns near zero.
            if (parent != null) {
                val shouldDisallow: Boolean = if (!hasDisallowed) {
                    isOpenPastSlop
                } else {
                    true
                }

                hasDisallowed = if (shouldDisallow) {
                    true
                } else {
                    false
                }

                parent.requestDisallowInterceptTouchEvent(shouldDisallow)
            }

            return false
        }
    }

    private val dragHelperCallback: ViewDragHelper.Callback = object : ViewDragHelper.Callback() {
        // Only the content child can be dragged; the side panels follow it through
        // onViewPositionChanged.
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = child == contentView

        // Caps travel at the width of the panel being revealed: with a 200 px right panel, a left
        // of -250 returns -200. With an empty right panel, any leftward drag clamps to 0.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = if (left < 0 && isOpen(left)) {
            -rightView.measuredWidth
        } else if (left > 0 && isOpen(left)) {
            leftView.measuredWidth
        } else {
            left
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Velocity is converted to dp per second, so 900 px/s at densityDpi 480 gives 900 / 3
            // = 300 and counts as a rightward fling.
            val velRightLimit = pxToDp(xvel.toInt()) >= 300
            val velLeftLimit = pxToDp(xvel.toInt()) <= -300

            // A negative x means the right panel is showing. A fast fling decides first, and
            // otherwise the content opens only if it is at least halfway across the panel.
            if (0 > releasedChild.x) {
                if (velRightLimit) {
                    close(true)
                } else if (velLeftLimit) {
                    open(true, true)
                } else if (isHalfOpen(releasedChild.left)) {
                    open(true, true)
                } else {
                    close(true)
                }
            } else {
                if (velRightLimit) {
                    open(true, false)
                } else if (velLeftLimit) {
                    close(true)
                } else if (isHalfOpen(releasedChild.left)) {
                    open(true, false)
                } else {
                    close(true)
                }
            }
        }

        override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
            super.onEdgeDragStarted(edgeFlags, pointerId)

            // An edge drag captures the content even when the touch starts outside its bounds.
            if (edgeFlags == ViewDragHelper.EDGE_LEFT || edgeFlags == ViewDragHelper.EDGE_RIGHT) {
                dragHelper.captureChildView(contentView, pointerId)
            }
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            super.onViewPositionChanged(changedView, left, top, dx, dy)

            // Moving both panels by the same dx keeps them attached to the content's edges during
            // drags and settling.
            leftView.offsetLeftAndRight(dx)
            rightView.offsetLeftAndRight(dx)

            ViewCompat.postInvalidateOnAnimation(this@SwipeRevealLayout)
        }

        private fun isOpen(left: Int): Boolean = (left >= leftView.measuredWidth) || (-left >= rightView.measuredWidth)

        private fun isHalfOpen(left: Int): Boolean = (left >= leftView.measuredWidth / 2) || (-left >= rightView.measuredWidth / 2)
    }

    init {
        // A sensitivity of 0.75 is slightly below the helper's default, so a little more movement
        // is needed before a drag is detected.
        dragHelper = ViewDragHelper.create(this, 0.75f, dragHelperCallback)
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT or ViewDragHelper.EDGE_RIGHT)
        gestureDetector = GestureDetectorCompat(context, gestureListener)
    }

    /**
     * Set the left view (as from left to right)
     * Note that this will remove all the previous left view inside the "leftLinearLayout"
     * @param views view that recently added
     */
    fun setLeftViews(vararg views: View) {
        // The panel is cleared first, so each call replaces its children instead of appending to
        // them.
        leftView.removeAllViews()

        for (view in views) {
            leftView.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Set the right view (as from right to left)
     * Note that this will remove all the previous right view inside the "rightLinearLayout"
     * @param views view that recently added
     */
    fun setRightViews(vararg views: View) {
        rightView.removeAllViews()

        for (view in views) {
            rightView.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        handleTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to this layout once it has started
        // handling it.
        return true
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        handleTouchEvent(event)

        val touchSlopSettling = dragHelper.viewDragState == ViewDragHelper.STATE_SETTLING
        val idleAfterScrolled = dragHelper.viewDragState == ViewDragHelper.STATE_IDLE && isScrolling
        // The gesture is intercepted while a settle animation runs with the content past the slop,
        // or after the detector has seen a scroll or fling with the helper idle.
        return touchSlopSettling && isOpenPastSlop || idleAfterScrolled
    }

    private fun handleTouchEvent(ev: MotionEvent) {
        val shouldProcess: Boolean

        if (ev.action == MotionEvent.ACTION_DOWN) {
            touchHasGonePastSlop = false
            initialTouchPosition = ev.x
            shouldProcess = true
        } else if (ev.action == MotionEvent.ACTION_MOVE && !touchHasGonePastSlop) {
            val xMovement = Math.abs(ev.x - initialTouchPosition)
            touchHasGonePastSlop = xMovement >= dragHelper.touchSlop
            shouldProcess = touchHasGonePastSlop
        } else {
            shouldProcess = true
        }

        if (shouldProcess) {
            dragHelper.processTouchEvent(ev)
            gestureDetector.onTouchEvent(ev)
        }

        // Runs after every event, including withheld moves, so the intercept logic and onScroll
        // see the current offset.
        isOpenPastSlop = Math.abs(contentView.left) >= dragHelper.touchSlop
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (childCount != 1) {
            throw RuntimeException("SwipeRevealLayout must contain exactly 1 child.")
        }

        contentView = getChildAt(0)

        leftView = LinearLayout(context)
        // Inserting the panels at indices 0 and 1 pushes the content to index 2, so it is drawn
        // over them.
        addView(leftView, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))

        rightView = LinearLayout(context)
        addView(rightView, 1, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val leftViewWidth = leftView.measuredWidth
        leftView.layout(0, 0, leftViewWidth, leftView.measuredHeight)

        val rightViewLeft = (r - l) - rightView.measuredWidth
        rightView.layout(rightViewLeft, 0, r - l, rightView.measuredHeight)

        val contentViewWidth = contentView.measuredWidth
        contentView.layout(0, 0, contentViewWidth, contentView.measuredHeight)

        // Both panels start off-screen: the left one ends at x = 0 and the right one begins at the
        // layout's width.
        leftView.offsetLeftAndRight(-leftView.measuredWidth)
        rightView.offsetLeftAndRight(rightView.measuredWidth)

        // Reapplies the recorded state without animation, because a new layout would otherwise
        // leave the content at x = 0.
        if (isOpenLeftBeforeInit) {
            open(false, true)
        } else if (isOpenRightBeforeInit) {
            open(false, false)
        } else {
            close(false)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        // The content is forced to the full width, while each panel takes only as much width as
        // its children need, up to the full width.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec)
        leftView.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.AT_MOST), heightMeasureSpec)
        rightView.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.AT_MOST), heightMeasureSpec)

        // With an unspecified height, the layout uses the content's measured height.
        setMeasuredDimension(measuredWidth, if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) contentView.measuredHeight else measuredHeight)
    }

    override fun computeScroll() {
        // Advances the settle animation started by smoothSlideViewTo one frame at a time, and
        // schedules another frame while it is still moving.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    fun open(animation: Boolean, left: Boolean) {
        isOpenLeftBeforeInit = left
        isOpenRightBeforeInit = !left

        // When left is true, the content moves left by the right panel's width; otherwise it moves
        // right by the left panel's width.
        val finalPos = if (left) -rightView.measuredWidth else leftView.measuredWidth

        if (animation) {
            dragHelper.smoothSlideViewTo(contentView, finalPos, 0)
        } else {
            // Stops any settle in progress so it cannot move the content away from the position
            // set next.
            dragHelper.abort()
            contentView.layout(

                    finalPos,
                    0,
                    contentView.measuredWidth + finalPos,
                    contentView.measuredHeight)
            // Aligns the panels with the new content edges: with the content at left 200 and the
            // left panel's right edge at 0, the panel shifts by 200.
            leftView.offsetLeftAndRight(contentView.left - leftView.right)
            rightView.offsetLeftAndRight(contentView.right - rightView.left)
        }

        ViewCompat.postInvalidateOnAnimation(this@SwipeRevealLayout)
    }

    fun close(animation: Boolean) {
        isOpenLeftBeforeInit = false
        isOpenRightBeforeInit = false

        if (animation) {
            // The animated path only starts the settle; computeScroll and onViewPositionChanged
            // then move the content and panels frame by frame.
            dragHelper.smoothSlideViewTo(contentView, 0, 0)
        } else {
            dragHelper.abort()
            contentView.layout(
                    0,
                    0,
                    contentView.measuredWidth,
                    contentView.measuredHeight)
            leftView.offsetLeftAndRight(contentView.left - leftView.right)
            rightView.offsetLeftAndRight(contentView.right - rightView.left)
        }

        ViewCompat.postInvalidateOnAnimation(this@SwipeRevealLayout)
    }

    private fun pxToDp(px: Int): Int {
        val densityDpi = context.resources.displayMetrics.densityDpi.toFloat()
        // Divides by the density scale, where 160 dpi is the 1:1 baseline, and truncates toward
        // zero.
        return (px / (densityDpi / 160)).toInt()
    }

    companion object
}
