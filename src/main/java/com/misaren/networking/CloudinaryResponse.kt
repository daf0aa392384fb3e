/*
 * Gson model holding an upload's secure_url, which is null when absent.
 */
package com.misaren.networking

import com.google.gson.annotations.SerializedName

data class CloudinaryResponse(
    @SerializedName("secure_url")
    val url: String?
)
