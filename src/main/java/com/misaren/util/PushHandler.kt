package com.misaren.util

import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler

/**
 * Horizontal change handler whose copies are again a [PushHandler].
 */
class PushHandler : HorizontalChangeHandler() {
    /**
     * Returning PushHandler keeps the subclass type whenever Conductor copies the handler.
     */
    override fun copy() = PushHandler()
}
