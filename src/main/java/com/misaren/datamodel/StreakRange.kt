/*
 * Maps a streak length in days to one of four visual tiers, each carrying Android resource IDs for
 * its large, home, filled and empty small icons and its text color. Callers get a tier from from
 * and read those IDs off it.
 */
package com.misaren.datamodel

import com.cloversites.echo.R

enum class StreakRange(
    val largeIcon: Int,
    val homeIcon: Int,
    val smallIconFilled: Int,
    val smallIconEmpty: Int,
    val textColor: Int
) {
    LIGHTNING(
        largeIcon = R.drawable.ic_streak_large_lightning,
        homeIcon = R.drawable.ic_streak_home_lightning,
        smallIconFilled = R.drawable.ic_streak_small_filled_lightning,
        smallIconEmpty = R.drawable.ic_streak_small_empty_lightning,
        textColor = R.color.streak_text_lightning
    ),
    FIRE(
        largeIcon = R.drawable.ic_streak_large_fire,
        homeIcon = R.drawable.ic_streak_home_fire,
        smallIconFilled = R.drawable.ic_streak_small_filled_fire,
        smallIconEmpty = R.drawable.ic_streak_small_empty_fire,
        textColor = R.color.streak_text_fire
    ),
    SUN(
        largeIcon = R.drawable.ic_streak_large_sun,
        homeIcon = R.drawable.ic_streak_home_sun,
        smallIconFilled = R.drawable.ic_streak_small_filled_sun,
        smallIconEmpty = R.drawable.ic_streak_small_empty_sun,
        textColor = R.color.streak_text_sun
    ),
    SHIELD(
        largeIcon = R.drawable.ic_streak_large_shield,
        homeIcon = R.drawable.ic_streak_home_shield,
        smallIconFilled = R.drawable.ic_streak_small_filled_shield,
        smallIconEmpty = R.drawable.ic_streak_small_empty_shield,
        textColor = R.color.streak_text_shield
    );

    companion object {
        /**
         * Checks upper bounds in order, so the first match wins: 30 days fails < 14 but passes <
         * 60, giving FIRE; zero and negative counts give LIGHTNING, and 180 or more gives SHIELD.
         */
        fun from(days: Int) : StreakRange {
           return when {
               days < 14 -> LIGHTNING
               days < 60 -> FIRE
               days < 180 -> SUN
               else -> SHIELD
            }
        }
    }
}
