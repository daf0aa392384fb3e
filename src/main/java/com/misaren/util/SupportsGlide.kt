package com.misaren.util

/**
 * An interface for something that supports glide through a glide support object.
 */
interface SupportsGlide {

    /**
     * Implementers expose their GlideSupport instance through this property.
     */
    val glideSupport: GlideSupport
}
