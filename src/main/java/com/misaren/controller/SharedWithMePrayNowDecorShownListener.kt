/*
 * When the animation it listens to ends, this hides goBack with INVISIBLE, so the view keeps its
 * layout space instead of collapsing as GONE would.
 */
package com.misaren.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.misaren.echoprayer.databinding.ControllerGuidedPrayNowBinding

class SharedWithMePrayNowDecorShownListener(
    private val views: ControllerGuidedPrayNowBinding
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        views.goBack.visibility = View.INVISIBLE
    }
}
