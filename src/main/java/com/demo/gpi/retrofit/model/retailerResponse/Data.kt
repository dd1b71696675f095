/*
 * Gson model of one retailer record: shop contact details, coordinates, audit fields and survey
 * response strings, all nullable so that an absent key becomes null.
 */
package com.demo.gpi.retrofit.model.retailerResponse

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone_no") val phoneNo: String? = null,
    @SerializedName("area_name") val areaName: String? = null,
    @SerializedName("shopkeeper_name") val shopkeeperName: String? = null,
    @SerializedName("shop_address") val shopAddress: String? = null,
    @SerializedName("visiblity_res") val visiblity: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("is_deleted") val isDeleted: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("deleted_by") val deletedBy: Any? = null,
    @SerializedName("created_by") val createdBy: Any? = null,
    @SerializedName("deleted_at") val deletedAt: Any? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("updated_by") val updatedBy: Any? = null,
    @SerializedName("moub_brand_res") val moubBrandRes: String? = null,
    @SerializedName("previous_brand_res") val previousBrandRes: String? = null,
    @SerializedName("sample_tried_type_res") val sampleTriedTypeRes: String? = null,
    @SerializedName("product_likability_res") val productLikabilityRes: String? = null,
    @SerializedName("vidio_link_res") val vidioLinkRes: String? = null,
    @SerializedName("image_link_res_1") val imageLinkRes1: String? = null,
    @SerializedName("image_link_res_2") val imageLinkRes2: String? = null
)
