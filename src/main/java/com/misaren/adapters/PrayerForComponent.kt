/*
 * Row models for the prayer-for list. Header and Separator rows have no divider and are not
 * clickable. Each Selection takes its own divider and is always clickable.
 */
package com.misaren.adapters

import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.User
import com.misaren.util.DividerDescriptor

sealed class PrayerForComponent(
    val dividerDescriptor: DividerDescriptor?,
    val allowsClick: Boolean = false
) {
    class Header(val value: String) : PrayerForComponent(null)
    class Selection(
        val prayerFor: PrayerFor,
        val user: User?,
        val isChecked: Boolean,
        divider: DividerDescriptor?
    ) : PrayerForComponent(divider, true)

    class Separator : PrayerForComponent(null)
}
