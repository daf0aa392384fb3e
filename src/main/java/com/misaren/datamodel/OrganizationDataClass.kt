package com.misaren.datamodel

/** ORGANIZATION DATACLASSES*/
data class OrganizationDataClass (
    var id: Int,
    var name: String,
    var icon_url: String?,
    var contact_email: String?,
    var contact_name: String? = "Manager",
    var status: String?,
    var linkId: Int?
)
