package com.demo.gpi.retrofit.model.updateRetailerResponse

import com.squareup.moshi.Json

data class Data(
    @Json(name = "phone_no")
    val phoneNo: String? = null,
    @Json(name = "area_name")
    val areaName: String? = null,
    @Json(name = "shopkeeper_name")
    val shopkeeperName: String? = null,
    @Json(name = "shop_address")
    val shopAddress: String? = null,
    @Json(name = "visiblity")
    val visiblity: String? = null
)
