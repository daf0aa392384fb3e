/*
 * Lets an adapter give the divider descriptor for a position, or null for none.
 */
package com.misaren.util

interface DividerCheckingAdapter {
    fun dividerDescriptor(position: Int): DividerDescriptor?
}
