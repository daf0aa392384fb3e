/*
 * Pairs a divider position (TOP or BOTTOM) with a divider type.
 */
package com.misaren.util

class DividerDescriptor(val position: DividerPosition, val type: DividerType) {

}
