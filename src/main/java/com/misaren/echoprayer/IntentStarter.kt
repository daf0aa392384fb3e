/*
 * Single-method interface through which callers start an activity from an Intent.
 */
package com.misaren.echoprayer

import android.content.Intent

interface IntentStarter {
    fun startActivity(intent: Intent)
}
