/*
 * Wraps a single Long under the snake_case property name group_id.
 */
package com.misaren.datamodel

data class JsonRequestGroupClass(
    val group_id: Long
)
