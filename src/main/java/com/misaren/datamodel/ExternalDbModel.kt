/*
 * Extends DbModel with a nullable id that each implementer supplies.
 */
package com.misaren.datamodel

interface ExternalDbModel : DbModel {
    val id: Long?
}
