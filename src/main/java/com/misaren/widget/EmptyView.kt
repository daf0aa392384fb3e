/*
 * An empty-state panel that inflates its own layout, starts hidden and transparent, and
 * cross-fades with a list view. Callers fill in the title, an optional detail, an optional center
 * button, the border color, the background opacity and the height through configure.
 * configureWithCenterButton sets up the button and then calls configure with the button shown.
 * updateVisibility compares whether the data is empty with the panel's current state, and on a
 * change it runs the caller's configuration and fades one view out and the other in over 300 ms.
 * currentAnimator and fadingOut track a fade in progress so that a newer call can replace it.
 */
package com.misaren.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cloversites.echo.R
import com.misaren.extensions.dpToPx
import com.misaren.extensions.gone
import com.misaren.util.PlaceholderList

class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

  var currentAnimator: Animator? = null

  /**
   * True while a fade toward the list is running, so updateVisibility treats the panel as hidden
   * even though it is still VISIBLE.
   */
  private var fadingOut = false

  init {
    // Starting at GONE with alpha 0 lets the first fade-in run from fully transparent.
    visibility = GONE
    alpha = 0f
    LayoutInflater.from(context).inflate(R.layout.empty_view, this, true)
  }

  fun configureWithCenterButton(title: String, buttonText: String, @ColorRes buttonColor: Int, detail: String, alpha: Float,
                                @ColorRes border: Int, @Px centerHeight: Int, onClick: () -> Unit) {
    val button = findViewById<Button>(R.id.btnCenter)
    button.text = buttonText

    button.setTextColor(ContextCompat.getColor(button.context, buttonColor))
    button.setOnClickListener { onClick() }

    configure(title, detail, alpha, border, centerHeight, true)
  }

  fun configure(title: CharSequence, detail: String?, alpha: Float, @ColorRes border: Int,
                @Px centerHeight: Int, hasButton: Boolean = false) {
    val txtTitle = findViewById<TextView>(R.id.tvEmptyViewTitle)
    val txtDetail = findViewById<TextView>(R.id.tvEmptyViewDetail)

    // Maps alpha 0..1 onto 0..255 for a white background; for example, 0.5 gives 127 after
    // truncation.
    val backgroundAlpha = (255 * alpha).toInt()
    setBackgroundColor(Color.argb(backgroundAlpha, 255, 255, 255))

    findViewById<View>(R.id.topBorder).setBackgroundColor(ContextCompat.getColor(context, border))
    findViewById<View>(R.id.bottomBorder).setBackgroundColor(ContextCompat.getColor(context, border))

    txtTitle.text = title

    // A null or empty detail hides both the detail text and its divider.
    if (detail.orEmpty().isNotEmpty()) {
      txtDetail.text = detail
      txtDetail.gone = false

      findViewById<View>(R.id.detailDivider).setBackgroundColor(ContextCompat.getColor(context, border))
      findViewById<View>(R.id.detailDivider).gone = false
    } else {
      txtDetail.gone = true

      findViewById<View>(R.id.detailDivider).gone = true
    }

    if (hasButton) {
      findViewById<View>(R.id.buttonDivider).gone = false
      findViewById<View>(R.id.buttonDivider).setBackgroundColor(ContextCompat.getColor(findViewById<View>(R.id.buttonDivider).context, border))
      findViewById<View>(R.id.btnCenter).gone = false
    } else {
      findViewById<View>(R.id.buttonDivider).gone = true
      findViewById<View>(R.id.btnCenter).gone = true
    }

    // layoutParams must already exist, for example after the view is added to a parent, because
    // its height is written directly here.
    layoutParams.height = resources.dpToPx(centerHeight.toFloat()).toInt()
  }

  fun updateVisibility(data: List<*>, recyclerView: View, configuration: (EmptyView) -> Unit) {
    // A PlaceholderList leaves the current visibility and any running fade untouched.
    if (data is PlaceholderList) {
      return
    }

    val isEmpty = data.isEmpty()
    val isCurrentlyVisible = visibility == VISIBLE && !fadingOut

    if (isCurrentlyVisible != isEmpty) {
      if (isEmpty) {
        configuration(this@EmptyView)
      }

      val shouldShowEmptyView = isEmpty
      fadingOut = !shouldShowEmptyView
      val viewBecomingVisible = if (shouldShowEmptyView) this@EmptyView else recyclerView
      val viewBecomingInvisible = if (!shouldShowEmptyView) this@EmptyView else recyclerView

      viewBecomingVisible.visibility = VISIBLE

      // Listeners are removed before cancel because cancel also fires onAnimationEnd, and the old
      // listener would then hide the view that is now meant to appear.
      currentAnimator?.removeAllListeners()
      currentAnimator?.cancel()

      val animatorSet = AnimatorSet()
      animatorSet.playTogether(
        ObjectAnimator.ofFloat(viewBecomingInvisible, View.ALPHA, 0f),
        ObjectAnimator.ofFloat(viewBecomingVisible, View.ALPHA, 1f)
      )

      animatorSet.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          viewBecomingInvisible.visibility = GONE
          currentAnimator = null
          fadingOut = false
        }
      })

      animatorSet.duration = 300
      animatorSet.start()

      currentAnimator = animatorSet
    }
  }
}
