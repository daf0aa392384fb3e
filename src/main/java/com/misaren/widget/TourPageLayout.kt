/*
 * A ViewGroup that can paint a radial glow behind its children. When attributes are supplied and
 * the glow is enabled (the default), init builds a gradient running from a translucent form of the
 * configured color to fully transparent. onSizeChanged centers the glow and sizes it from the
 * smaller side, and dispatchDraw paints it before the children. onLayout positions no children.
 */
package com.misaren.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import com.misaren.echoprayer.R
import kotlin.math.min

open class TourPageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                    defStyle: Int = 0) :
        ViewGroup(context, attrs, defStyle) {

    private var glowDrawable: GradientDrawable? = null

    init {
        attrs?.let {
            context.obtainStyledAttributes(attrs, R.styleable.TourPageLayout).apply {
                if (getBoolean(R.styleable.TourPageLayout_tp_glow_background_enabled, true)) {
                    // Opaque black when no color is given.
                    val baseColor = getColor(R.styleable.TourPageLayout_tp_glow_background_color, 0xff000000.toInt())
                    val glowTrans = 0x00000000
                    // The mask keeps the color's RGB and caps its alpha at 0x94, so 0xff3366cc
                    // becomes 0x943366cc.
                    val glowAlpha = 0x94ffffff.toInt() and baseColor

                    glowDrawable = GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            intArrayOf(glowAlpha, glowTrans)).apply {
                        gradientType = GradientDrawable.RADIAL_GRADIENT
                    }

                }
                recycle()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        glowDrawable?.apply {
            // For a 1080 by 1920 layout the radius is 1080 / 2.2, about 490.9 pixels, centered in
            // the middle.
            gradientRadius = min(w, h) / 2.2f
            setGradientCenter(.5f, .5f)
            setBounds(0, 0, w, h)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

    override fun dispatchDraw(canvas: Canvas) {
        // Drawn before super so the glow sits under every child.
        glowDrawable?.draw(canvas)
        super.dispatchDraw(canvas)
    }
}
