/*
 * Declares a hook that receives an activity and its content view group; the DEFAULT instance
 * ignores both.
 */
package com.misaren.util

import android.app.Activity
import android.view.ViewGroup

interface DecorInflater {
    fun inflate(activity: Activity, contentView: ViewGroup)

    companion object {
        val DEFAULT: DecorInflater = object : DecorInflater {
            override fun inflate(activity: Activity, contentView: ViewGroup) {
                // Do nothing
            }
        }
    }
}
