/*
 * Keeps a list of the delegates that implement ThemedAdapterDelegate and pushes the current Theme
 * to each of them. This happens both when the theme changes and when a themed delegate is
 * registered after a theme was set.
 */
package com.misaren.util

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager

/**
 * an [AdapterDelegatesManager] that manages a state of [Theme]
 * across its [ThemedAdapterDelegate]s.
 */

class ThemedAdapterDelegatesManager<T>: AdapterDelegatesManager<T>() {
    private val themedDelegates = ArrayList<ThemedAdapterDelegate>()
    private var theme: Theme? = null

    /** Sets the [Theme] for this manager which also maintains this [Theme] across all the
     * [ThemedAdapterDelegate]s. */
    fun setTheme(theme: Theme) {
        // Only a change of style is propagated; a theme with the same style but a different
        // forEditing flag is ignored and not stored.
        if (theme.style != this.theme?.style) {
            this.theme = theme
            themedDelegates.forEach {
                it.setTheme(theme)
            }
        }
    }

    override fun addDelegate(delegate: AdapterDelegate<T>): AdapterDelegatesManager<T> {
        if (delegate is ThemedAdapterDelegate) {
            // A delegate added later starts with the current theme, if one was set, and stays in
            // the list for later changes.
            theme?.let {
                delegate.setTheme(it)
            }
            themedDelegates.add(delegate)
        }
        return super.addDelegate(delegate)
    }

    override fun addDelegate(
        viewType: Int,
        allowReplacingDelegate: Boolean,
        delegate: AdapterDelegate<T>
    ): AdapterDelegatesManager<T> {
        if (delegate is ThemedAdapterDelegate) {
            theme?.let {
                delegate.setTheme(it)
            }
            themedDelegates.add(delegate)

        }

        return super.addDelegate(viewType, allowReplacingDelegate, delegate)
    }
}
