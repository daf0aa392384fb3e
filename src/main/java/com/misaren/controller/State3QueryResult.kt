/*
 * Pairs a prayer and its optional subscription with a list of PrayerComponent items.
 */
package com.misaren.controller

import com.misaren.adapters.PrayerComponent
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.Subscription

/**
 * Private, so usable only inside this file.
 */
private data class State3QueryResult(
    val prayer: Prayer,
    val subscription: Subscription?,
    val prayerComponents: List<PrayerComponent>,
)
