/*
 * Wraps a single Long under the snake_case property name feed_id.
 */
package com.misaren.datamodel

data class JsonRequestFeedClass(
    val feed_id: Long
)
