/*
 * Predicate that keeps only prayer data whose sharer equals the given user.
 */
package com.misaren.controller

import com.misaren.datamodel.User

private class PrayNowControllerSharerFilter(
        private val user: User
) : (PrayerData) -> Boolean {

    override fun invoke(it: PrayerData): Boolean {
        return it.sharer == user
    }
}
