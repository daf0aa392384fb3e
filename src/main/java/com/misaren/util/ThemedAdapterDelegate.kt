package com.misaren.util

/** 
 * interface used to handle maintaining the theme's state in [ThemedAdapterDelegatesManager].
 */
interface ThemedAdapterDelegate {
    /** Sets the [theme]. */
    fun setTheme(theme: Theme)
}
