package com.misaren.util

/**
 * Published, so the inline lazyIfNotSet can reach it; the suppression allows the constant-style name.
 */
@Suppress("ClassName")
@PublishedApi
internal object NO_VALUE
