package com.misaren.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Window

/**
 * The window of the activity that [context] belongs to, found by unwrapping context wrappers
 * (e.g. a themed or font-wrapped context); null when the context belongs to no activity.
 */
fun getWindow(context: Context): Window? {
    var current: Context? = context
    while (current != null) {
        if (current is Activity) {
            return current.window
        }
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}
