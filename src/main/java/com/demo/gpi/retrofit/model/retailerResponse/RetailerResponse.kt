/*
 * Gson fills this response wrapper from the retailer endpoint's JSON; any key missing from the
 * reply leaves its field null.
 */
package com.demo.gpi.retrofit.model.retailerResponse

import com.google.gson.annotations.SerializedName

data class RetailerResponse(
    @SerializedName("data")
    val data: Data?=null,
    @SerializedName("message")
    val message: String?=null,
    @SerializedName("status")
    val status: Boolean?=null
)
