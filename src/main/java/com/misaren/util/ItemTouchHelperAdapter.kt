/*
 * Declares callbacks for moving a list item between positions and for the start of a drag.
 */
package com.misaren.util

interface ItemTouchHelperAdapter {

    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onStartDrag()
}
