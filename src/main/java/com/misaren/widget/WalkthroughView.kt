/*
 * Overlay walkthrough drawn on top of a root ViewGroup. It dims the screen and either opens a
 * spotlight around a target view with a rotated arrow, or shows a centered image; in both cases it
 * draws title and detail text for the current page. A tap advances pageIndex and animates
 * targetProgress from 0 to 1 through TargetProgressTransition. Each animation step calls
 * setTarget, which moves the mask center from oldTarget toward newTarget and redraws. onDraw reads
 * the same progress to fade the old page's text out, switch to the new page at 0.5, and fade the
 * new text in. Targets can only be measured once the view has a parent and a size, so
 * onSizeChanged measures them again.
 */
package com.misaren.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.Property
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.cloversites.echo.R
import com.misaren.extensions.compatTinted
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.dpToPx

/**
 * Pages are shown in list order; arrowColor only tints the arrow drawable.
 */
class WalkthroughView(parentView: ViewGroup, private val pages: List<WalkthroughPage>, @ColorInt arrowColor: Int) : View(parentView.context) {

    companion object {

        /**
         * The overlay is added fully transparent and fades in over 300 ms. The constructor's
         * positioning pass finds no parent yet, so the spotlight is first placed by onSizeChanged
         * after layout.
         */
        fun show(rootView: ViewGroup, @ColorInt arrowColor: Int, pages: List<WalkthroughPage>) {
            val walkthroughView = WalkthroughView(rootView, pages, arrowColor)
            walkthroughView.alpha = 0f
            rootView.addView(walkthroughView)
            ObjectAnimator.ofFloat(walkthroughView, View.ALPHA, 1f).setDuration(300L).start()
        }
    }

    private val arrowDrawable: Drawable
    private val maskDrawable: Drawable
    /**
     * Side length of the square mask, taken from the mask drawable's intrinsic height.
     */
    private val maskSize: Int
    private val paint: Paint

    private val textPaint: TextPaint
    private val textLineHeight: Int
    private val textArrowPadding: Int
    private val textImagePadding: Int
    private val internalTextPadding: Int

    private val titleTextSize: Float
    private val descriptionTextSize: Float

    private val pageDrawables: List<Drawable?>

    /**
     * At 0 the mask sits at oldTarget and at 1 at newTarget; onDraw also uses it for the text fade
     * and the page switch.
     */
    private var targetProgress = 0f

    private var pageIndex = 0

    /**
     * Centers in this overlay's coordinates; (0, 0) in oldTarget means no target has been measured
     * yet.
     */
    private var oldTarget = intArrayOf(0, 0)
    private var progressTarget = intArrayOf(0, 0)
    private var newTarget = intArrayOf(0, 0)

    /**
     * Arrow bounds for the newest page, copied into arrowDrawable only once progress passes 0.5.
     */
    private val targetArrowBounds = Rect()

    /**
     * Each tap moves one page forward with an animated transition; a tap on the last page fades
     * the overlay out instead.
     */
    private val onClickListener = View.OnClickListener {
        if (pageIndex < pages.size - 1) {
            pageIndex++
            setTargetView(true)
        } else {
            dismiss()
        }
    }

    init {
        val density = resources.displayMetrics.density

        arrowDrawable = context.getDrawableCompat(R.drawable.ic_walkthrough_arrow).compatTinted(arrowColor)

        maskDrawable = context.getDrawableCompat(R.drawable.bg_walkthrough_mask)
        maskSize = maskDrawable.intrinsicHeight
        maskDrawable.setBounds(0, 0, maskSize, maskSize)

        paint = Paint().apply {
            style = Paint.Style.FILL
            color = 0xCE000000.toInt()
        }

        textPaint = TextPaint().apply {
            color = 0xFFFFFFFF.toInt()
            textSize = (20 * density).toInt().toFloat()
            textAlign = Paint.Align.CENTER
        }
        // Derived from the initial 20dp text size plus 4dp; it stays fixed even though onDraw
        // later switches to other text sizes.
        textLineHeight = ((-textPaint.ascent() + textPaint.descent()) + 4 * density).toInt()

        textArrowPadding = (24 * density).toInt()
        textImagePadding = textArrowPadding
        internalTextPadding = (12 * density).toInt()

        titleTextSize = 19 * density
        descriptionTextSize = 23 * density

        // Resolved once, index-aligned with pages; a page without an image gets null.
        pageDrawables = pages.map { it.image?.let { ContextCompat.getDrawable(context, it) } }

        isClickable = true
        isFocusable = true
        setOnClickListener(onClickListener)
        // Returns early here, because the view has no parent until it is added.
        setTargetView(false)
    }

    /**
     * Fades out over 600 ms, then removes itself from its parent if it still has one.
     */
    fun dismiss() {
        ObjectAnimator.ofFloat(this, View.ALPHA, 0f).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    (parent as? ViewGroup)?.let {
                        it.removeView(this@WalkthroughView)
                    }
                }
            })
            duration = 600
            start()
        }
    }

    /**
     * Position and size are known now, so the current page's target is measured again without
     * animation.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setTargetView(false)
    }

    /**
     * Called by TargetProgressTransition on every frame. The exact 0 and 1 cases copy an endpoint
     * unchanged; otherwise the center is interpolated. Example: oldTarget (100, 200), newTarget
     * (300, 400) and progress 0.5 give (150 + 50, 200 + 100) = (200, 300). The square mask is then
     * centered on that point.
     */
    fun setTarget() {
        when (targetProgress) {
            0f -> {
                progressTarget = oldTarget.copyOf()
            }
            1f -> {
                progressTarget = newTarget.copyOf()
            }
            else -> {
                // Each term is truncated to an int separately before the two are added.
                progressTarget[0] = (newTarget[0] * targetProgress).toInt() + (oldTarget[0] * (1f - targetProgress)).toInt()
                progressTarget[1] = (newTarget[1] * targetProgress).toInt() + (oldTarget[1] * (1f - targetProgress)).toInt()
            }
        }
        val halfSize = maskSize / 2
        val left = progressTarget[0] - halfSize
        val top = progressTarget[1] - halfSize
        maskDrawable.setBounds(left, top, left + maskSize, top + maskSize)
        invalidate()
    }

    private fun setTargetView(animated: Boolean) {
        // Does nothing while detached; target views are searched for from the parent.
        val parent = (parent as? View) ?: return

        val page = pages[pageIndex]
        val target = page.target
        val arrowOffset = page.arrowOffset
        val arrowOrientation = page.arrowOrientation

        if (target != null && arrowOffset != null && arrowOrientation != null) {
            // The toolbar and toggle ids resolve to the toolbar's first and second child; any
            // other id is looked up directly. If no view is found, the old targets and arrow
            // bounds stay as they were.
            val targetView = when (target) {
                R.id.toolbar -> parent.findViewById<Toolbar>(R.id.toolbar).getChildAt(0)
                R.id.toggle -> parent.findViewById<Toolbar>(R.id.toolbar).getChildAt(1)
                else -> parent.findViewById<View>(target)
            }

            targetView?.let {
                val firstAssignment = oldTarget[0] == 0 && oldTarget[1] == 0

                val targetParentLocation = IntArray(2)
                it.getLocationInWindow(targetParentLocation)

                val selfLocation = IntArray(2)
                this.getLocationInWindow(selfLocation)

                // Center of the target relative to this overlay, from the difference between the
                // two window locations.
                val cx = targetParentLocation[0] - selfLocation[0] + (it.measuredWidth / 2)
                val cy = targetParentLocation[1] - selfLocation[1] + (it.measuredHeight / 2)

                // The previous center becomes the start of the animation. On the first measurement
                // both ends share one array, so there is no movement.
                if (!firstAssignment) {
                    oldTarget = newTarget
                }

                newTarget = intArrayOf(cx, cy)

                if (firstAssignment) {
                    oldTarget = newTarget
                }

                val offsetX = resources.dpToPx(arrowOffset.x.toFloat()).toInt()
                val offsetY = resources.dpToPx(arrowOffset.y.toFloat()).toInt()

                // arrow orientation is the rotation of the arrow in degrees
                val (innerX, innerY) = when (arrowOrientation) {
                    // 0 and 180 center the arrow horizontally. 0 and 24 start it at cy plus the
                    // offset, and 45 and 315 at cy minus the offset. 135 and 180 end it above cy
                    // minus the offset. Any other angle throws.
                    0 -> Pair((measuredWidth - arrowDrawable.intrinsicWidth) / 2, cy + offsetY)
                    24 -> Pair(cx - arrowDrawable.intrinsicWidth + offsetX, cy + offsetY)
                    45 -> Pair(cx - arrowDrawable.intrinsicWidth + offsetX, cy - offsetY)
                    135 -> Pair(cx - arrowDrawable.intrinsicWidth + offsetX, cy - offsetY - arrowDrawable.intrinsicHeight)
                    180 -> Pair((measuredWidth - arrowDrawable.intrinsicWidth) / 2, cy - offsetY - arrowDrawable.intrinsicHeight)
                    315 -> Pair(cx + offsetX, cy - offsetY)
                    else -> throw RuntimeException("Orientation $arrowOrientation has not been implemented for walkthrough views")
                }

                targetArrowBounds.set(innerX, innerY, innerX + arrowDrawable.intrinsicWidth, innerY + arrowDrawable.intrinsicHeight)
            }
        }

        // A non-animated call jumps straight to the end state.
        if (animated) {
            setTargetAnimated()
        } else {
            targetProgress = 1f
            setTarget()
        }
    }

    private fun setTargetAnimated() {
        // Runs for 600 ms. ObjectAnimator writes each value through TargetProgressTransition.
        ObjectAnimator.ofFloat(this, TargetProgressTransition(), 0f, 1f).setDuration(600L).start()
    }

    override fun onDraw(canvas: Canvas) {
        val width = measuredWidth
        val height = measuredHeight

        val progress = targetProgress
        var drawIndex = pageIndex
        // During the first half of a transition, the previous page is still drawn.
        if (progress < 0.5f && drawIndex > 0) drawIndex--
        val transitionBoundary = 0.25f
        // Alpha ramps from 1 to 0 over progress 0 to 0.25, stays 0 until 0.75, then rises back to
        // 1. Example: progress 0.1 gives (0.25 - 0.1) / 0.25 = 0.6, which is alpha 153.
        val textInAlpha = when {
            progress <= transitionBoundary -> transitionBoundary - progress
            progress >= 1 - transitionBoundary -> progress - (1 - transitionBoundary)
            else -> 0f
        } / transitionBoundary
        val textAlpha = (textInAlpha * 255f).toInt()

        val page = pages[drawIndex]

        val target = page.target
        val arrowOffset = page.arrowOffset
        val arrowOrientation = page.arrowOrientation

        if (page.image == null) {
            maskDrawable.draw(canvas)
            val maskBounds = maskDrawable.bounds

            // These four rectangles cover the areas above, left of, below and right of the mask
            // bounds, so the dim fills everything outside the mask square.
            canvas.drawRect(0f, 0f, width.toFloat(), maskBounds.top.toFloat(), paint)
            canvas.drawRect(0f, maskBounds.top.toFloat(), maskBounds.left.toFloat(), maskBounds.bottom.toFloat(), paint)
            canvas.drawRect(0f, maskBounds.bottom.toFloat(), width.toFloat(), height.toFloat(), paint)
            canvas.drawRect(maskBounds.right.toFloat(), maskBounds.top.toFloat(), width.toFloat(), maskBounds.bottom.toFloat(), paint)
        } else {
            // Image pages dim the whole view and open no spotlight.
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }

        // Past this point only the fading parts are drawn, so they are skipped while fully
        // transparent.
        if (textAlpha == 0) return

        val drawable = pageDrawables[drawIndex]

        val titleLines = page.title.split("\n")
        val detailLines = page.detail.split("\n")

        val textX = width / 2f

        var textUpperY: Int

        if (target != null && arrowOffset != null && arrowOrientation != null) {
            // Before 0.5 the arrow keeps its previous bounds, matching the previous page drawn
            // here.
            if (targetProgress > 0.5f) arrowDrawable.bounds = targetArrowBounds
            // Rotates the canvas about the arrow's center by the orientation in degrees.
            canvas.rotate(arrowOrientation.toFloat(), arrowDrawable.bounds.exactCenterX(), arrowDrawable.bounds.exactCenterY())
            arrowDrawable.alpha = textAlpha
            arrowDrawable.draw(canvas)
            //must rotate back after, because we are drawing on the same instance
            canvas.rotate(-arrowOrientation.toFloat(), arrowDrawable.bounds.exactCenterX(), arrowDrawable.bounds.exactCenterY())

            // For 135 and 180 the text block ends above the arrow. Example: arrow top 500, padding
            // 24 (doubled to 48), one title line, two detail lines and a line height of 30 give
            // 500 - 48 - 30 = 422.
            textUpperY = if (arrowOrientation == 135 || arrowOrientation == 180) {
                arrowDrawable.bounds.top - (textArrowPadding * 2) - ((titleLines.size + detailLines.size - 2) * textLineHeight)
            } else {
                arrowDrawable.bounds.bottom + (textArrowPadding * 2)
            }
        } else if (page.image != null && drawable != null) {
            // Image and text are stacked and the stack is centered vertically. The ABOVE_IMAGE
            // orientations put the text first and push the image down by the text height plus
            // padding.
            val titleAndDetailHeight = textLineHeight * (titleLines.size + detailLines.size) + internalTextPadding
            val fullSize = drawable.intrinsicHeight + textImagePadding + titleAndDetailHeight
            var imageTop = (height - fullSize) / 2
            val imageLeft = (width - drawable.intrinsicWidth) / 2
            if (page.textOrientation == WalkthroughPage.TextOrientation.ABOVE_IMAGE_TITLE_TOP || page.textOrientation == WalkthroughPage.TextOrientation.ABOVE_IMAGE_TITLE_BOTTOM) {
                textUpperY = textLineHeight + imageTop
                imageTop += titleAndDetailHeight + textImagePadding
            } else {
                // Otherwise the text sits below the image, with its first baseline one line height
                // below the text area's top.
                textUpperY = height - imageTop - titleAndDetailHeight + textLineHeight
            }
            drawable.setBounds(imageLeft, imageTop, imageLeft + drawable.intrinsicWidth, imageTop + drawable.intrinsicHeight)
        } else {
            // A page needs either all three target fields or an image that resolved to a drawable.
            throw RuntimeException("Invalid page! $page")
        }

        val firstGroup = when (page.textOrientation.titleOnTop) {
            true -> titleLines
            false -> detailLines
        }
        val secondGroup = when (page.textOrientation.titleOnTop) {
            true -> detailLines
            false -> titleLines
        }

        textPaint.alpha = textAlpha
        drawable?.alpha = textAlpha

        // Title lines always use the regular face at titleTextSize, and detail lines the medium
        // face at descriptionTextSize, whichever group comes first.
        if (page.textOrientation.titleOnTop) {
            textPaint.typeface = ResourcesCompat.getFont(context, R.font.brandon_text_regular)
            textPaint.textSize = titleTextSize
        } else {
            textPaint.typeface = ResourcesCompat.getFont(context, R.font.brandon_text_medium)
            textPaint.textSize = descriptionTextSize
        }

        for (textLine in firstGroup) {
            // y is the baseline; x is the center because of CENTER alignment.
            canvas.drawText(textLine, textX, textUpperY.toFloat(), textPaint)
            textUpperY += textLineHeight
        }

        textUpperY += internalTextPadding

        if (page.textOrientation.titleOnTop) {
            textPaint.typeface = ResourcesCompat.getFont(context, R.font.brandon_text_medium)
            textPaint.textSize = descriptionTextSize
        } else {
            textPaint.typeface = ResourcesCompat.getFont(context, R.font.brandon_text_regular)
            textPaint.textSize = titleTextSize
        }

        for (textLine in secondGroup) {
            canvas.drawText(textLine, textX, textUpperY.toFloat(), textPaint)
            textUpperY += textLineHeight
        }

        // Drawn last, over the dim, with the same fade alpha as the text.
        drawable?.draw(canvas)
    }

    /**
     * Exposes targetProgress to ObjectAnimator; set also moves the mask and invalidates, so each
     * frame redraws.
     */
    class TargetProgressTransition internal constructor() : Property<WalkthroughView, Float>(Float::class.java, "targetProgress") {
        override fun get(v: WalkthroughView) = v.targetProgress

        override fun set(v: WalkthroughView, value: Float?) {
            v.targetProgress = value!!
            v.setTarget()
        }
    }
}
