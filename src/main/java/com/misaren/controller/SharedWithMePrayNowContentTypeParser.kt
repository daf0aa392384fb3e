/*
 * Parses a Content constant by its exact name; any unknown name makes valueOf throw.
 */
package com.misaren.controller

internal object SharedWithMePrayNowContentTypeParser : (String) -> SharedWithMePrayNowController.Content {
    override fun invoke(it: String) = SharedWithMePrayNowController.Content.valueOf(it)
}
