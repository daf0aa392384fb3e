/*
 * A Conductor fade change handler whose animator fades the incoming view in and the outgoing view
 * out together; copy returns this subclass so copies keep that behavior.
 */
package com.misaren.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

class FadeHandler : FadeChangeHandler() {
    override fun copy(): FadeHandler {
        return FadeHandler()
    }

    override fun getAnimator(container: ViewGroup, from: View?, to: View?, isPush: Boolean, toAddedToContainer: Boolean): Animator {
        val animator = AnimatorSet()

        // With no incoming view the returned set is empty, so the outgoing view is not faded
        // either.
        if (to != null) {
            val animations = ArrayList<Animator>()

            // A view just added starts from 0; otherwise it starts from its current alpha, e.g.
            // 0.4 animates to 1, and an opaque view gets no fade-in.
            val fromAlpha = if (toAddedToContainer) 0f else to.alpha
            if (fromAlpha < 1) {
                animations.add(ObjectAnimator.ofFloat(to, View.ALPHA, fromAlpha, 1f))
            }

            if (from != null) {
                animations.add(ObjectAnimator.ofFloat(from, View.ALPHA, 0f))
            }

            animator.playTogether(animations)
        }

        return animator
    }
}
