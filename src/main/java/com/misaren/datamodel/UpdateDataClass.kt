/*
 * Groups a code, a message and an UpdateVersionModel payload, all kept as mutable properties.
 */
package com.misaren.datamodel

data class UpdateDataClass(
    var code : Int,
    var message: String,
    var data: UpdateVersionModel
)
