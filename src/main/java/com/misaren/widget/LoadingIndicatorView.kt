/*
 * A custom View that stacks two drawables, an outer ring and a smaller inner one, and spins them
 * in opposite directions as a loading indicator. The style comes from the constructor argument or
 * from the XML loadingStyle attribute, and it picks the pair of drawables to draw. The outer
 * drawable's intrinsic size sets the view's size, plus padding. startAnimation drives the progress
 * angle through an ObjectAnimator and the Progress property, and each change calls invalidate so
 * onDraw redraws at the new angle. stopAnimation cancels the animator and leaves progress at the
 * angle where it stopped.
 */
package com.misaren.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.DrawableRes
import com.cloversites.echo.R
import com.misaren.extensions.getDrawableCompat

class LoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    style: Style? = null
) : View(context, attrs, defStyleAttr) {
    /**
     * xmlValue is the integer stored in the loadingStyle attribute, and findStyle picks the entry
     * whose xmlValue equals it.
     */
    enum class Style(val xmlValue: Int, @DrawableRes val outerResId: Int, @DrawableRes val innerResId: Int) {
        WHITE_26DP(1, R.drawable.img_loading_large_white_26, R.drawable.img_loading_small_white_26),
        WHITE_38DP(2, R.drawable.img_loading_large_white_38, R.drawable.img_loading_small_white_38),
        BLUE_22DP(3, R.drawable.img_loading_large_blue_22, R.drawable.img_loading_small_blue_22),
        BLUE_42DP(4, R.drawable.img_loading_large_blue_42, R.drawable.img_loading_small_blue_42),
        BLACK(5, R.drawable.img_loading_large_black, R.drawable.img_loading_small_black),
        GRAY_48DP(6, R.drawable.img_loading_large_gray_48, R.drawable.img_loading_small_gray_48),
    }

    private val outerCircle: Drawable
    private val innerCircle: Drawable
    private val circleWidth: Int
    private val circleHeight: Int

    init {
        // An explicit style argument takes priority over XML attributes.
        val resolvedStyle = style ?: findStyle(context, attrs)
        outerCircle = context.getDrawableCompat(resolvedStyle.outerResId)
        innerCircle = context.getDrawableCompat(resolvedStyle.innerResId)

        // The outer drawable's intrinsic size is the whole drawing area: onMeasure and the
        // rotation pivot in onDraw both use it.
        circleWidth = outerCircle.intrinsicWidth
        circleHeight = outerCircle.intrinsicHeight

        outerCircle.setBounds(0, 0, circleWidth, circleHeight)

        // Center the inner circle within the outer one
        val innerLeft = (circleWidth - innerCircle.intrinsicWidth) / 2
        // For example, an outer size of 38x38 and an inner size of 20x20 give offsets of 9 and 9.
        val innerTop = (circleHeight - innerCircle.intrinsicHeight) / 2
        innerCircle.setBounds(
            innerLeft,
            innerTop,
            innerLeft + innerCircle.intrinsicWidth,
            innerTop + innerCircle.intrinsicHeight
        )
    }

    /**
     * The measure specs are ignored, so the view asks for padding plus the outer size whatever its
     * parent offers.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            paddingLeft + circleWidth + paddingRight,
            paddingTop + circleHeight + paddingBottom
        )
    }

    private var animator: ObjectAnimator? = null

    /**
     * progress is a rotation angle in degrees, and invalidating in the setter makes every animator
     * frame trigger onDraw.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    class Progress : Property<LoadingIndicatorView, Float>(Float::class.java, "progress") {
        override fun get(obj: LoadingIndicatorView) = obj.progress
        override fun set(obj: LoadingIndicatorView, value: Float) {
            obj.progress = value
        }
    }

    fun startAnimation() {
        // Cancelling the previous animator first stops two animators from writing progress at the
        // same time.
        animator?.cancel()
        // The animation starts from the current angle, so a restart does not jump back to zero;
        // each 1400 ms cycle turns the outer ring a further 360 degrees at a linear rate.
        val indicatorAnimator = ObjectAnimator.ofFloat(this, Progress(), progress, progress + 360f)
        indicatorAnimator.repeatMode = ObjectAnimator.RESTART
        indicatorAnimator.repeatCount = ObjectAnimator.INFINITE
        indicatorAnimator.duration = 1400
        indicatorAnimator.interpolator = LinearInterpolator()
        indicatorAnimator.start()
        animator = indicatorAnimator
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())

        // The pivot is the outer drawable's centre in padded coordinates, because the translate
        // above has already moved the origin.
        canvas.rotate(progress, (circleWidth / 2).toFloat(), (circleHeight / 2).toFloat())
        outerCircle.draw(canvas)

        // The inner circle spins in the opposite direction
        canvas.rotate(-progress * 2, (circleWidth / 2).toFloat(), (circleHeight / 2).toFloat())
        // The net rotation here is progress minus twice progress, which is minus progress, so an
        // outer angle of 90 gives the inner ring -90.
        innerCircle.draw(canvas)

        // This brings the net rotation back to zero before restore, which would undo it anyway.
        canvas.rotate(progress, (circleWidth / 2).toFloat(), (circleHeight / 2).toFloat())
        canvas.restore()
    }

    companion object {
        private fun findStyle(context: Context, attrs: AttributeSet?): Style {
            val attributes = context.obtainStyledAttributes(
                attrs,
                com.misaren.echoprayer.R.styleable.LoadingIndicatorView
            )
            // With no attribute set the default of 1 selects WHITE_26DP; a value that matches no
            // entry makes first throw NoSuchElementException.
            return Style.values().first {
                val xmlValue = attributes.getInt(com.misaren.echoprayer.R.styleable.LoadingIndicatorView_loadingStyle, 1)
                it.xmlValue == xmlValue
            }.apply {
                attributes.recycle()
            }
        }
    }
}
