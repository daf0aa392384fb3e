/*
 * Applies a Theme to an activity by setting the activity's theme and task description, swapping or
 * cross-fading the container's BackgroundDrawable, recoloring the shared ToolbarDrawable,
 * animating the app bar's elevation and setting the window background. Everything after the task
 * description is skipped unless the background, toolbar color or toolbar elevation differs from
 * what was last applied. The companion styles list header rows separately.
 */
package com.misaren.util

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ActivityManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.extensions.context
import com.misaren.extensions.dpToPx
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow

/** Utility class used to apply themes across different parts of the application. */
class Themer(
    private val activity: Activity,
    private val toolbarDrawable: ToolbarDrawable,
    private val appBarLayout: LinearLayout
) {
    private val appName: String = activity.getString(R.string.app_name)
    private val appIcon: Bitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_multitasking)!!
    /**
     * Last applied toolbar elevation in dp; the initial -1 marks that no toolbar style has been
     * applied yet, so the first toolbar change is never animated.
     */
    private var toolbarElevation = -1f
    /**
     * When set, the next toolbar change is applied without animation, and the flag is cleared once
     * that happens.
     */
    var setToolbarImmediately = false

    fun setTheme(
        theme: Theme,
        withToolbar: Boolean,
        containerView: View?,
        window: Window?,
        immediateChange: Boolean = false
    ) {
        containerView ?: return

        val context = containerView.context
        val toolbarStyle = theme.toolbarStyleGenerator()
        // A toolbar style gives either a color resource or a ready color int, and both become a
        // color int here.
        val color = if (toolbarStyle.colorIsRes) {
            ContextCompat.getColor(context, toolbarStyle.color)
        } else {
            toolbarStyle.color
        }

        activity.setTheme(theme.themeId)
        // The activity theme and task description are set on every call, even when nothing else
        // changes.
        activity.setTaskDescription(
            ActivityManager.TaskDescription(
                appName,
				appIcon,
                if (toolbarStyle.colorIsRes && color != 0) {
                    multitaskingColor(color)
                } else {
                    ContextCompat.getColor(context, R.color.toolbar_green)
				}
			)
        )

        var background = containerView.background
        // activeColor is the toolbar's target color, so an unfinished transition towards the same
        // color counts as no change.
        val changeNeeded = background !is BackgroundDrawable ||
                background.drawableResId() != theme.backgroundResId ||
                (
                    withToolbar &&
                        (
                            color != toolbarDrawable.activeColor() ||
                                toolbarElevation != toolbarStyle.elevation
                            )
                    )
        if (changeNeeded) {
            // Without an existing BackgroundDrawable there is nothing to fade from, so a new one
            // is installed.
            if (immediateChange || background !is BackgroundDrawable) {
                ViewCompat.setBackground(
                    containerView,
                    BackgroundDrawable(theme.backgroundResId, containerView)
                )
            } else {
                background.fadeToDrawable(theme.backgroundResId)
            }

            if (withToolbar) {
                val animateToolbar =
                    !setToolbarImmediately && !immediateChange && toolbarElevation >= 0f

                toolbarElevation = toolbarStyle.elevation
                // The style's elevation is in dp; for example, 4 at density 2.75 becomes 11
                // pixels.
                val elevation = toolbarElevation * context.resources.displayMetrics.density
                toolbarDrawable.updateColor(color, animateToolbar)
                if (animateToolbar) {
                    val animation = ObjectAnimator.ofFloat(
                        appBarLayout, ElevationAnimation(), elevation
                    )
                    animation.duration = 300
                    animation.interpolator = AccelerateDecelerateInterpolator()
                    animation.start()
                } else {
                    // The non-animated elevation is applied through the app bar's message queue
                    // rather than right away.
                    appBarLayout.post {
                        ViewCompat.setElevation(appBarLayout, elevation)
                    }
                    setToolbarImmediately = false
                }
            }

            window?.setBackgroundDrawableResource(theme.backgroundResId)
        }
    }

    /**
     * Darkens the color step by step until white text has enough contrast on it.
     */
    private fun multitaskingColor(@ColorInt color: Int): Int {
        // Alpha is dropped and each channel is scaled to 0..1. Each loop step lowers every channel
        // by .022, clamped at 0, and pure black always passes the contrast test, so the loop ends
        // after at most 46 steps.
        var r = ((color shr 16) and 0xFF) / 255f
        var g = ((color shr 8) and 0xFF) / 255f
        var b = (color and 0xFF) / 255f
        while (!hasEnoughContrastForWhiteText(r, g, b)) {
            r = max(r - .022f, 0f)
            g = max(g - .022f, 0f)
            b = max(b - .022f, 0f)
        }
        // The result is always fully opaque.
        return Color.argb(
            0xFF,
            (r * 255).toInt(),
            (g * 255).toInt(),
            (b * 255).toInt()
        )
    }

    private fun hasEnoughContrastForWhiteText(
        r: Float,
        g: Float,
        b: Float
    ): Boolean {
        // Channels are linearized and weighted into a luminance, and contrast against white is
        // 1.05 over luminance plus .05. For example, pure white gives 1 and fails, while pure
        // black gives 21 and passes.
        val r1 = if (r < .03928f) r / 12.92f else ((r + .055f) / 1.055f).toDouble().pow(2.4).toFloat()
        val g1 = if (g < .03928f) g / 12.92f else ((g + .055f) / 1.055f).toDouble().pow(2.4).toFloat()
        val b1 = if (b < .03928f) b / 12.92f else ((b + .055f) / 1.055f).toDouble().pow(2.4).toFloat()
        val luminance = .2126f * r1 + .7152f * g1 + .0722f * b1
        val contrast = (1f + .05f) / (luminance + .05f)
        return abs(contrast) > 3
    }

    companion object {
        /** Applies theme to a list header row. */
        fun themeRowHeader(
            theme: Theme,
            row: RowListHeaderBinding
        ) {
            // Editing themes use a fixed header color and keep the row's padding; other themes use
            // the theme's text color and add a shadow and a 1dp bottom padding.
            val context = row.context
			@ColorInt val textColor = ContextCompat.getColor(
                context, if (theme.forEditing) {
                    R.color.header_color_for_editing
				} else {
                    theme.textColorResId
                }
			)

			if (!theme.forEditing) {
                row.tvHeader.applyShadow(0f, 1f, 1f, false)
				row.tvHeader.setPadding(
                    row.tvHeader.paddingLeft,
                    row.tvHeader.paddingTop,
                    row.tvHeader.paddingRight,
                    row.root.resources.dpToPx(1f).toInt()
				)
            }
			row.tvHeader.setTextColor(textColor)
        }
    }
}
