/*
 * Error payload from the API whose nullable parts singleError reduces to one message.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

data class ApiErrorSet(
    val error: String?,
    @SerializedName("error_message")
    val errorMessage: String?,
    @SerializedName("fields_with_errors")
    val fieldsWithErrors: Map<String, String>?) {

    /**
     * Returns error first, then any one field error, then errorMessage, or null if all three are
     * absent.
     */
    fun singleError(): String? {
        return this.error
            ?: this.fieldsWithErrors?.values?.firstOrNull()
            ?: this.errorMessage
    }
}
