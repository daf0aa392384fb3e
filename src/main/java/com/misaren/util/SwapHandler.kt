/*
 * Change handler that swaps controller views like SimpleSwapChangeHandler and then resets the
 * status bar color from the container's context.
 */
package com.misaren.util

import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler

/**
 * Controller change handler that resets status bar color.
 */
class SwapHandler : SimpleSwapChangeHandler() {

    override fun performChange(container: ViewGroup,
                               from: View?,
                               to: View?,
                               isPush: Boolean,
                               changeListener: ControllerChangeHandler.ControllerChangeCompletedListener) {
        // The color is reset only after the base class has started the view swap.
        super.performChange(container, from, to, isPush, changeListener)
        val context = container.context
        context.resetStatusBarColor()
    }

    /**
     * Returns a SwapHandler so that copies keep the status bar reset.
     */
    override fun copy(): SwapHandler {
        return SwapHandler()
    }
}
