/*
 * Accepts a string and ignores it, acting as a no-op callback.
 */
package com.misaren.controller

internal object SharedWithMePrayNowStringSinkTwo : (String) -> Unit {
    override fun invoke(it: String) {}
}
