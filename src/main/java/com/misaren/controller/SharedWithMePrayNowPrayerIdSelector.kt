/*
 * Returns a prayer's id, which may be null, for use as a key selector.
 */
package com.misaren.controller

import com.misaren.datamodel.Prayer

internal object SharedWithMePrayNowPrayerIdSelector : (Prayer) -> Long? {
    override fun invoke(prayer: Prayer) = prayer.id
}
