package com.demo.gpi.retrofit.model.updateRetailerResponse

import com.squareup.moshi.Json

/**
 * Nullable status means an absent flag reads as null, not false.
 */
data class UpdateRetailerResponse(
    @Json(name = "data")
    val data: Data? = null,
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "status")
    val status: Boolean? = null
)
