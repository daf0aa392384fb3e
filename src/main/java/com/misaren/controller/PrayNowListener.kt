/*
 * Callbacks signalling that prayers were logged and that the controller will pop.
 */
package com.misaren.controller

interface PrayNowListener {
    fun prayNowControllerHasLoggedPrayers()

    fun prayNowControllerWillPop()
}
