/*
 * A Conductor change handler that animates the notification list flow screen: coming in, its
 * background fades in while its toolbar and content slide up from the container's bottom, and
 * going out reverses this. When getWindow returns a window, the status bar colour blends between
 * two colours at the same time. performChange attaches the incoming view and, if that view is not
 * laid out yet, waits for its first pre-draw pass before performAnimation builds and starts the
 * animator. Abort and immediate-completion requests either set flags that performAnimation checks
 * or act on the running animator. Every path ends in complete, which reports to Conductor and
 * drops the animator.
 */
package com.misaren.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.ControllerNotificationListFlowBinding

class NotificationListHandler : ControllerChangeHandler() {

  /**
   * Set the first time the change listener is told, so onChangeCompleted fires at most once
   * however many paths reach complete.
   */
  private var completed = false
  /**
   * Holds the animation only from the moment performAnimation starts it until complete clears it;
   * abort and immediate completion act on it while it is present.
   */
  private var animator: Animator? = null
  /**
   * Present while the handler waits for the incoming view's first pre-draw; abort or immediate
   * completion run it directly instead of waiting.
   */
  private var onAnimationReadyOrAbortedListener: OnAnimationReadyOrAbortedListener? = null
  private var needsImmediateCompletion = false
  private var canceled = false

  override fun onAbortPush(
    newHandler: ControllerChangeHandler,
    newTop: Controller?
  ) {
    super.onAbortPush(newHandler, newTop)

    // Cancelling fires onAnimationCancel, which completes without removing from; with no animator
    // yet, the waiting listener calls performAnimation, which sees canceled and completes at once.
    canceled = true
    if (animator != null) {
      animator!!.cancel()
    } else if (onAnimationReadyOrAbortedListener != null) {
      onAnimationReadyOrAbortedListener!!.onReadyOrAborted()
    }
  }

  override fun completeImmediately() {
    super.completeImmediately()

    // end() jumps to the final values and fires onAnimationEnd, which removes from; a change still
    // waiting for pre-draw goes straight to performAnimation's immediate path.
    needsImmediateCompletion = true
    if (animator != null) {
      animator!!.end()
    } else if (onAnimationReadyOrAbortedListener != null) {
      onAnimationReadyOrAbortedListener!!.onReadyOrAborted()
    }
  }

  override fun performChange(
    container: ViewGroup,
    from: View?,
    to: View?,
    isPush: Boolean,
    changeListener: ControllerChangeCompletedListener
  ) {
    var performNow = false

    // Only a view that is not attached yet is added, and the index chosen decides which view is
    // drawn on top.
    if (to != null && to.parent == null) {
      // Inserting at from's index places to beneath from, so from stays drawn above while it
      // animates away.
      if (to.findViewById<View>(R.id.notificationListFlowRoot) == null && isPush && from != null) {
        container.addView(to, container.indexOfChild(from))
      } else if (!isPush && from != null) {
        container.addView(to, container.indexOfChild(from))
      } else {
        container.addView(to)
      }

      val width = to.width
      val height = to.height
      // Zero in both dimensions means to has not been laid out, so the animation is deferred to
      // its first pre-draw pass.
      if (width <= 0 && height <= 0) {
        onAnimationReadyOrAbortedListener = OnAnimationReadyOrAbortedListener(
          container, from, to, isPush, true, changeListener
        )
        to.viewTreeObserver
            .addOnPreDrawListener(onAnimationReadyOrAbortedListener)
      } else {
        performNow = true
      }
    } else {
      performNow = true
    }

    if (performNow) {
      performAnimation(container, from, to, changeListener)
    }
  }

  private fun complete(
    changeListener: ControllerChangeCompletedListener,
    animatorListener: Animator.AnimatorListener?
  ) {
    if (!completed) {
      completed = true
      changeListener.onChangeCompleted()
    }
    // The listener is detached before cancel so that cancelling does not call onAnimationCancel
    // and re-enter complete.
    if (animator != null) {
      if (animatorListener != null) {
        animator!!.removeListener(animatorListener)
      }
      animator!!.cancel()
      animator = null
    }
    onAnimationReadyOrAbortedListener = null
  }

  private fun getAnimator(
    container: ViewGroup,
    from: View?,
    to: View?
  ): Animator {
    // Direction comes from the view contents, not the isPush argument: the screen animates in
    // whenever to contains the flow root, and otherwise from animates out.
    val isPush = to?.findViewById<View>(R.id.notificationListFlowRoot) != null
    val view = if (isPush) to else from
    val binding = view?.let {
      DataBindingUtil.bind<ControllerNotificationListFlowBinding>(
        view
      )
    }

    // If the chosen view yields no binding, an empty AnimatorSet is returned, so there is nothing
    // to animate.
    if (binding != null) {
      val context = container.context

      val alphaValues = if (isPush) floatArrayOf(0f, 1f) else floatArrayOf(1f, 0f)
      // With a container 1920 px tall, entering runs translationY from 1920 to 0, and leaving runs
      // from 0 to 1920.
      val translations = if (isPush)
        floatArrayOf(container.measuredHeight.toFloat(), 0f) else
        floatArrayOf(0f, container.measuredHeight.toFloat())

      val animValues = if (isPush) floatArrayOf(0f, 1f) else floatArrayOf(1f, 0f)
      val animationFrame = ValueAnimator.ofFloat(*animValues)
      val window = getWindow(context)

      if (window != null) {
        val statusBarColor = ContextCompat.getColor(context, R.color.status_bar_color)
        val notificationColor =
          ContextCompat.getColor(context, R.color.status_bar_notifications)

        val alphas = intArrayOf(
          Color.alpha(statusBarColor), Color.alpha(notificationColor)
        )
        val colors = intArrayOf(
          statusBarColor,
          notificationColor
        )

        animationFrame.addUpdateListener { animation ->
          val fraction = animation.animatedValue as Float
          // Linear blend from the status bar colour at fraction 0 to the notification colour at 1;
          // with alphas of 255 and 0 at fraction 0.5, alpha becomes 127. On exit, fraction runs
          // from 1 to 0.
          val alpha = (alphas[0] * (1 - fraction) + alphas[1] * fraction).toInt()
          // Red, green and blue are each blended the same way.
          val red = (Color.red(colors[0]) * (1 - fraction) + Color.red(colors[1]) * fraction).toInt()
          val green =
            (Color.green(colors[0]) * (1 - fraction) + Color.green(colors[1]) * fraction).toInt()
          val blue =
            (Color.blue(colors[0]) * (1 - fraction) + Color.blue(colors[1]) * fraction).toInt()

          window.statusBarColor = Color.argb(alpha, red, green, blue)
        }
      }

      val animator = AnimatorSet()
      animator.playTogether(
        ObjectAnimator.ofFloat(
          binding.backgroundView, View.ALPHA,
          *alphaValues
        ),
        ObjectAnimator.ofFloat(
          binding.notificationsToolbar, View.TRANSLATION_Y,
          *translations
        ),
        ObjectAnimator.ofFloat(
          binding.notificationsContentView, View.TRANSLATION_Y,
          *translations
        ),
        animationFrame
      )

      return animator
    }

    return AnimatorSet()
  }

  /**
   * Conductor leaves removal of from to this handler, which removes it itself in performAnimation.
   */
  override fun removesFromViewOnPush(): Boolean {
    return true
  }

  /**
   * A copy starts with fresh flags and no animator.
   */
  override fun copy(): NotificationListHandler {
    return NotificationListHandler()
  }

  private fun performAnimation(
    container: ViewGroup,
    from: View?,
    to: View?,
    changeListener: ControllerChangeCompletedListener
  ) {
    // An aborted change completes without animating and leaves from in place, while immediate
    // completion removes from first.
    if (canceled) {
      complete(changeListener, null)
      return
    } else if (needsImmediateCompletion) {
      if (from != null) {
        container.removeView(from)
      }
      complete(changeListener, null)
      return
    }

    val animator = getAnimator(container, from, to)
    animator.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationCancel(animation: Animator) {
        if (from != null && needsImmediateCompletion) {
          container.removeView(from)
        }
        complete(changeListener, this)
      }

      override fun onAnimationEnd(animation: Animator) {
        // Skipped when the change was aborted or when complete has already cleared the animator
        // field.
        if (!canceled && this@NotificationListHandler.animator != null) {
          if (from != null) {
            container.removeView(from)
          }
          complete(changeListener, this)
        }
      }
    })
    animator.start()
    // Stored so that a later abort or immediate completion can cancel or end it.
    this.animator = animator
  }

  private inner class OnAnimationReadyOrAbortedListener constructor(
    private val container: ViewGroup,
    private val from: View?,
    private val to: View?,
    private val isPush: Boolean,
    private val addingToView: Boolean,
    private val changeListener: ControllerChangeCompletedListener
  ) : ViewTreeObserver.OnPreDrawListener {
    /**
     * Both the pre-draw pass and an abort or immediate completion can call onReadyOrAborted, so
     * this keeps performAnimation to a single run.
     */
    private var hasRun: Boolean = false

    override fun onPreDraw(): Boolean {
      onReadyOrAborted()

      // Returning true lets the current frame draw.
      return true
    }

    internal fun onReadyOrAborted() {
      if (!hasRun) {
        hasRun = true

        if (to != null) {
          val viewTreeObserver = to.viewTreeObserver
          // removeOnPreDrawListener throws on an observer that is no longer alive, hence the
          // check.
          if (viewTreeObserver.isAlive) {
            viewTreeObserver.removeOnPreDrawListener(this)
          }
        }
        performAnimation(container, from, to, changeListener)
      }
    }
  }
}
