/*
 * Groups a Streak, a Goal and a Stats value into one immutable record.
 */
package com.misaren.datamodel

data class UserActivity(
    val streak: Streak,
    val goal : Goal,
    val stats: Stats
)
