/*
 * Three divider types a descriptor can name: BOTH_MARGIN, LEFT_MARGIN, FULL.
 */
package com.misaren.util

enum class DividerType {
    BOTH_MARGIN, LEFT_MARGIN, FULL
}
