/*
 * Holds one prayer, whether its image has loaded, and an optional related group, sharer, feed,
 * guided item, subscription and prayed-for users, each defaulting to null.
 */
package com.misaren.controller

import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Guided
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.User

data class PrayerData(
    val prayer: Prayer,
    val imageLoaded: Boolean,
    val group: Group? = null,
    val sharer: User? = null,
    val feed: Feed? = null,
    val guided: Guided? = null,
    val subscription: Subscription? = null,
    val prayerFor: List<User>? = null
)
