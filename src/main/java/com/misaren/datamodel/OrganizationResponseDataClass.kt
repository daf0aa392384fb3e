/*
 * Holds a message string alongside a list of organization records.
 */
package com.misaren.datamodel

data class OrganizationResponseDataClass(
    var message: String,
    var organizations: List<OrganizationDataClass>
)
