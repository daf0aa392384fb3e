/*
 * Draws a fixed-size square with a grey ring, a coloured progress arc that starts at the top, and
 * a tinted fill, gold outer ring and star that stay hidden until the goal is reached. Callers
 * first call set to reset the colour, the minutes text and all goal visuals, then show progress
 * with displayCircle or animateCircle. Progress is kept in angle as a fraction of a full turn, and
 * the two Property classes write fields and invalidate so that each animation frame redraws. The
 * inflated child views are drawn after onDraw, so the text and star sit above the rings.
 */
package com.misaren.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Property
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import com.cloversites.echo.R
import com.misaren.echoprayer.R as EchoPrayerR

class StreaksCircleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Side length in pixels, taken from the circleSize attribute (100 if it is absent).
     */
    private val size: Int
    /**
     * A fraction of a full turn, not degrees: 0.5 draws a 180 degree sweep.
     */
    private var angle = 0f
    /**
     * True once progress has been shown since the last set call.
     */
    var hasAnimated = false
        private set

    /**
     * Canvas arcs are measured from three o'clock, so -90 starts the arc at twelve o'clock.
     */
    private val startAngle = -90f
    private val strokeRect: RectF

    private val backgroundStroke: Paint
    private val progressStroke: Paint
    private val background: Paint

    private val goalAchievedRing: Paint
    private val goalAchievedRect: RectF

    init {
        LayoutInflater.from(context).inflate(R.layout.view_streak_circle_content, this, true)

        context.obtainStyledAttributes(attrs, EchoPrayerR.styleable.StreaksCircleView)
                .apply {
                    size = getDimension(EchoPrayerR.styleable.StreaksCircleView_circleSize, 100f).toInt()
                    recycle()
                }

        val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics)
        val goalAchievedRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)

        backgroundStroke = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth
            color = Color.parseColor("#F9F9F9")
        }

        progressStroke = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth
            strokeCap = Paint.Cap.ROUND
        }

        background = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.parseColor("#D97070")
            // Alpha is set after color because setting the colour also resets alpha; starting at 0
            // hides the fill until the goal animation raises it.
            alpha = 0
        }

        goalAchievedRing = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            this.strokeWidth = goalAchievedRingWidth
            color = Color.parseColor("#E6CF3A")
            alpha = 0
        }

        // The inset is 1.34 stroke widths so that the stroke, centred on the rectangle edge, stays
        // inside the view: a 20 px stroke gives a 26 px inset, which puts the ring's outer edge 16
        // px in.
        strokeWidth.times(1.34f).toInt().let {
            strokeRect = RectF(it.toFloat(), it.toFloat(), (size - it).toFloat(), (size - it).toFloat())
        }
        // Inset by its own width so the thin gold stroke is not clipped at the bounds.
        goalAchievedRect = RectF(goalAchievedRingWidth, goalAchievedRingWidth, size - goalAchievedRingWidth, size - goalAchievedRingWidth)

        // ViewGroups skip onDraw unless this flag is cleared.
        setWillNotDraw(false)
    }

    /**
     * Ignores the parent's constraints, so the view always measures size by size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        super.onMeasure(spec, spec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawArc(strokeRect, startAngle, 360f, false, backgroundStroke)
        canvas.drawArc(strokeRect, startAngle, angle * 360f, false, progressStroke)

        // The oval spans strokeRect, so once tinted it also covers the inner half of both strokes.
        canvas.drawOval(strokeRect, background)

        // 360 degrees
        canvas.drawArc(goalAchievedRect, 0f, 360f, false, goalAchievedRing)
    }

    fun set(color: Int, minutes: Int) {
        progressStroke.color = color

        // little sliver as soon as there is at least one minute
        angle = if (minutes > 0) {
            // 0.002 of a turn is 0.72 degrees.
            0.002f
        } else {
            0f
        }

        goalAchievedRing.alpha = 0
        background.alpha = 0
        // A scale of 0 keeps the star invisible until the springs in animateCircle bring it back
        // to 1.
        findViewById<ImageView>(EchoPrayerR.id.imgStar).scaleX = 0f
        findViewById<ImageView>(EchoPrayerR.id.imgStar).scaleY = 0f

        hasAnimated = false

        findViewById<TextView>(EchoPrayerR.id.tvValue).let {
            it.text = minutes.toString()
            it.setTextColor(color)
        }
        findViewById<TextView>(EchoPrayerR.id.tvUnit).let {
            it.setTextColor(color)
            it.text = resources.getQuantityText(R.plurals.minutes_cap, minutes)
        }

        invalidate()
    }

    /**
     * Jumps straight to the given progress without the star or the goal ring, even at full
     * progress.
     */
    fun displayCircle(progress: Float) {
        hasAnimated = true

        angle = progress
        invalidate()
    }

    fun animateCircle(progress: Float) {
        hasAnimated = true

        // With a single target value, the animator starts from the current angle read through
        // AngleAnimation.get; for example, progress 0.5 runs for 1200 ms.
        val animator = ObjectAnimator.ofFloat(this, AngleAnimation(), progress).apply circleAnimator@{
            interpolator = AccelerateDecelerateInterpolator()
            // 700ms is the smallest possible duration and increments by 1 second
            duration = (700 + progress * 1000).toLong()

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // animate star (star appear)
                    if (progress >= 1) {
                        // Each spring drives one scale axis of the star to 1 with a bouncy
                        // overshoot.
                        fun springAnimation(property: DynamicAnimation.ViewProperty): SpringAnimation {
                            return SpringAnimation(findViewById<ImageView>(EchoPrayerR.id.imgStar), property, 1f).apply {
                                spring.dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                                this@circleAnimator.duration = 300
                            }
                        }

                        springAnimation(DynamicAnimation.SCALE_X).start()
                        springAnimation(DynamicAnimation.SCALE_Y).start()

                        // Fades the gold ring from its current alpha to fully opaque over 300 ms,
                        // and GoalAchievedAnimation tints the fill along with it.
                        ObjectAnimator.ofInt(this@StreaksCircleView, GoalAchievedAnimation(), 255).apply {
                            interpolator = AccelerateDecelerateInterpolator()
                            duration = 300
                            start()
                        }
                    }
                }
            })
        }

        animator.start()
    }

    class AngleAnimation : Property<StreaksCircleView, Float>(Float::class.java, "angle") {
        override fun get(v: StreaksCircleView): Float {
            return v.angle
        }

        override fun set(v: StreaksCircleView, value: Float) {
            v.angle = value
            v.invalidate()
        }
    }

    class GoalAchievedAnimation : Property<StreaksCircleView, Int>(Int::class.java, "goalAchieved") {
        override fun get(v: StreaksCircleView): Int {
            return v.goalAchievedRing.alpha
        }

        override fun set(v: StreaksCircleView, value: Int) {
            // The fill follows at 18% of the ring's alpha, so 255 gives 45.
            v.background.alpha = (value * 0.18).toInt()
            v.goalAchievedRing.alpha = value
            v.invalidate()
        }
    }
}
