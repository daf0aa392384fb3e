/*
 * Interface through which code closes a drawer and sets whether it is locked.
 */
package com.misaren.echoprayer

interface DrawerController {
    fun closeDrawer()
    fun setDrawerLocked(locked: Boolean)
}
