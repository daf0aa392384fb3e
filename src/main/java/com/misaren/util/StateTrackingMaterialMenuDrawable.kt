/*
 * MaterialMenuDrawable that remembers the last icon state set through setState, because the state
 * is also written to a Bundle. saveInstanceState stores the enum name, and restoreState turns it
 * back into a state and applies it without animation.
 */
package com.misaren.util

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import com.balysv.materialmenu.MaterialMenuDrawable

/**
 * A [MaterialMenuDrawable] that tracks its current state.
 */
class StateTrackingMaterialMenuDrawable(
        context: Context,
        color: Int = Color.WHITE,
        stroke: MaterialMenuDrawable.Stroke = MaterialMenuDrawable.Stroke.REGULAR)
    : MaterialMenuDrawable(context, color, stroke) {

    var isInHiddenToolbar =  false

    var currentState = MaterialMenuDrawable.IconState.BURGER
        private set

    /**
     * Set menu state.
     */
    fun setState(state: MaterialMenuDrawable.IconState, animated: Boolean) {
        // The state is recorded before the change is drawn, so it is already current while an
        // animation runs.
        currentState = state
        if (animated)
            animateIconState(state)
        else
            setIconState(state)
    }

    /**
     * Save the state to be restored when re-created.
     */
    fun saveInstanceState(bundle: Bundle) {
        bundle.putString("StateTrackingMaterialMenuDrawable.state", currentState.name)
    }

    companion object

    /**
     * If the bundle is null or has no saved name, the state is left unchanged. A name that is not
     * an IconState makes valueOf throw.
     */
    fun restoreState(bundle: Bundle?) {
        val name = bundle?.getString("StateTrackingMaterialMenuDrawable.state")
        name?.let {
            setState(MaterialMenuDrawable.IconState.valueOf(it), false)
        }
    }
}
