package com.misaren.util

/**
 * A color style enum.
 */
enum class Style {
    /**
     * Reordering or renaming entries changes their ordinal or name values.
     */
    GREEN,
    AQUA,
    LIGHT_PURPLE,
    DARK_PURPLE,
    BLUE,
    PINK,
    ALL_BLACK,
    DARK_GREEN,
    DARK_GREEN_HOME
}
