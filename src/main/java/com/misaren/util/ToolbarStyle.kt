/*
 * Holds a toolbar colour, its elevation, and whether the colour is a resource id.
 */
package com.misaren.util

data class ToolbarStyle(
    val color: Int,
    val elevation: Float = 4F,
    val colorIsRes: Boolean = true
)
