/*
 * Vertical change handler for modal transitions, removing the covered view on push unless told
 * otherwise.
 */
package com.misaren.util

import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler

class ModalHandler @JvmOverloads constructor(removesFromViewOnPush: Boolean = true) : VerticalChangeHandler(removesFromViewOnPush) {
    override fun copy(): ModalHandler {
        return ModalHandler(removesFromViewOnPush())
    }
}
