/*
 * Adds an end-only listener to an Animator and returns that same Animator, so calls can be
 * chained.
 */
package com.misaren.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

inline fun Animator.addEndListener(crossinline listener: () -> Unit): Animator {
    addListener(object : AnimatorListenerAdapter() {
        // Also runs after a cancel, since Animator calls onAnimationEnd after onAnimationCancel.
        override fun onAnimationEnd(animation: Animator) {
            listener()
        }
    })
    return this
}
