package com.demo.gpi.retrofit.model.updateRetailerResponse

import com.google.gson.annotations.SerializedName

/**
 * The update endpoint's response wrapper, with its payload of the update Data type.
 */
data class UpdateRetailerResponse(
    @SerializedName("data")
    val data: Data? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("status")
    val status: Boolean? = null
)
