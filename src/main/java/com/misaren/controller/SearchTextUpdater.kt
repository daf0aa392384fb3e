/*
 * Pushes each new search string straight into the controller's observable search value, replacing
 * the previous text.
 */
package com.misaren.controller

import com.misaren.extensions.current

internal class SearchTextUpdater(private val controller: PrayerListController): (String) -> Unit {
    override fun invoke(newText: String) {
        controller.search.current = newText
    }
}
