/*
 * Two positions a divider descriptor can name: TOP and BOTTOM.
 */
package com.misaren.util

enum class DividerPosition {
    TOP, BOTTOM
}
