package com.misaren.util

/**
 * Private, so visible only in this file; the suppression allows the constant-style name.
 */
@Suppress("ClassName")
private object NO_VALUE
