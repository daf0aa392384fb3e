/*
 * Declares a marker annotation on fields that is kept at runtime for reflection.
 */
package com.misaren.util

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonIgnore
