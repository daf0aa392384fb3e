/*
 * Converts a string to a PrayNowController.Content through its valueOf lookup.
 */
package com.misaren.controller

private object PrayNowControllerContentType : (String) -> PrayNowController.Content by {
    PrayNowController.Content.valueOf(it)
}
