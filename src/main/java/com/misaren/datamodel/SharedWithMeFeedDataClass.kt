/*
 * Feed entry with id and title; individual defaults to false when not given.
 */
package com.misaren.datamodel

data class SharedWithMeFeedDataClass(
    val id: Int,
    val title: String,
    var individual: Boolean? = false
)
