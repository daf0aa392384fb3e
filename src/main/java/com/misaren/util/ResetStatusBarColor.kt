package com.misaren.util

import android.content.Context
import androidx.core.content.ContextCompat
import com.cloversites.echo.R

/**
 * Puts the status bar of the activity this context belongs to back to the app's color
 * (R.color.status_bar_color, the theme's android:statusBarColor), e.g. after the notification
 * list tinted it; does nothing when the context belongs to no activity.
 */
fun Context.resetStatusBarColor() {
    getWindow(this)?.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_color)
}
