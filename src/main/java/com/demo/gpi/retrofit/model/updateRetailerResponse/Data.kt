/*
 * Holds the retailer details returned after an update. Gson matches each field to the snake_case
 * JSON key in its annotation, and any absent key leaves the field null.
 */
package com.demo.gpi.retrofit.model.updateRetailerResponse

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("phone_no")
    val phoneNo: String? = null,
    @SerializedName("area_name")
    val areaName: String? = null,
    @SerializedName("shopkeeper_name")
    val shopkeeperName: String? = null,
    @SerializedName("shop_address")
    val shopAddress: String? = null,
    @SerializedName("visiblity")
    val visiblity: String? = null
)
