/*
 * Wraps a list of feed entries held in one data field.
 */
package com.misaren.datamodel

data class SharedWithMeDataClass(
    val data: List<SharedWithMeFeedDataClass>
)
