/*
 * Links an organization record to an id, orgId and changeable status.
 */
package com.misaren.datamodel

data class OrganizationLink(
    val id: Int,
    val orgId: Int,
    var status: String,
    val organization: OrganizationDataClass
)
