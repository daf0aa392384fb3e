/*
 * Mutable holder for one OrganizationLink, which may be null or replaced.
 */
package com.misaren.datamodel

data class Link(
    var link: OrganizationLink?
)
