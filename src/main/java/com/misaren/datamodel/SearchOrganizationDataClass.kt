/*
 * Wraps a nullable list of OrganizationDataClass entries, so null is distinct from an empty list.
 */
package com.misaren.datamodel

data class SearchOrganizationDataClass(
    var organizations: List<OrganizationDataClass>?
)
