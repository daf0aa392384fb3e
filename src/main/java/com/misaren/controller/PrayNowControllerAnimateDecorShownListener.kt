/*
 * Animator listener that hides the finish-praying button, the footer and the edit-prayer button
 * once the animation it is attached to ends.
 */
package com.misaren.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.misaren.echoprayer.databinding.ControllerPrayNowBinding

class PrayNowControllerAnimateDecorShownListener(
        private val views: ControllerPrayNowBinding
) : AnimatorListenerAdapter() {

    /**
     * INVISIBLE keeps each view's layout space, so surrounding views do not shift.
     */
    override fun onAnimationEnd(animation: Animator) {
        views.btnFinishPraying.visibility = View.INVISIBLE
        views.footer.visibility = View.INVISIBLE
        views.btnEditPrayer.visibility = View.INVISIBLE
    }
}
