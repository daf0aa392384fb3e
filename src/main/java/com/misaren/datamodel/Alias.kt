/*
 * Email alias stored as a database model, with a nullable _id.
 */
package com.misaren.datamodel

data class Alias (
    override var _id: Long?,
    val email: String
) : DbModel
