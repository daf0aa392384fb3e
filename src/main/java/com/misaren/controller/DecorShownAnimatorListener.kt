/*
 * Hides the go-back view when an animation ends, including after the animation is cancelled.
 */
package com.misaren.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.misaren.echoprayer.databinding.ControllerGuidedPrayNowBinding

class DecorShownAnimatorListener(private val views: ControllerGuidedPrayNowBinding) : AnimatorListenerAdapter() {
  override fun onAnimationEnd(animation: Animator) {
    // INVISIBLE rather than GONE, so the view keeps its layout space.
    views.goBack.visibility = View.INVISIBLE
  }

}
