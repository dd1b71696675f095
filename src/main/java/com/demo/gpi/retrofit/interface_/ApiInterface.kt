/*
 * Declares the form-encoded POST calls the app sends to the gpi endpoints: promoter login,
 * retailer lookup and update, consumer lookup, and adding a consumer's survey record. Each method
 * returns a Retrofit Call that the caller must enqueue or execute to send anything. The @Field
 * strings are the wire keys, so a Kotlin parameter can be renamed freely, but editing a key string
 * changes what the server receives.
 */
package com.demo.gpi.retrofit.interface_

import com.demo.gpi.retrofit.model.customerDataResponse.CustomerDataResponse
import com.demo.gpi.retrofit.model.customerLoginResponse.CustomerLoginResponse
import com.demo.gpi.retrofit.model.promoterResponse.PromoterLoginResponse
import com.demo.gpi.retrofit.model.retailerResponse.RetailerResponse
import com.demo.gpi.retrofit.model.updateRetailerResponse.UpdateRetailerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit leaves null String arguments out of the form body, while Int fields are always sent.
 */
interface ApiInterface {
    /**
     * Coordinates travel as strings, so the caller decides their format and precision.
     */
    @FormUrlEncoded
    @POST("gpi/promoter-login")
    fun promoterLogin(
        @Field("promoterId") promoterId: String?,
        @Field("latitude") lat: String?,
        @Field("longitude") lon: String?
    ): Call<PromoterLoginResponse>

    @FormUrlEncoded
    @POST("gpi/get-retailer")
    fun getRetailer(
        @Field("retailId") retailId: String?
    ): Call<RetailerResponse>

    /**
     * The visibility argument goes out under the form key visiblity, exactly as written in the
     * annotation.
     */
    @FormUrlEncoded
    @POST("gpi/update-retailer")
    fun updateRetailer(
        @Field("retailId") retailId: String?,
        @Field("phoneNo") phoneNo: String?,
        @Field("areaName") areaName: String?,
        @Field("shopkeeperName") shopkeeperName: String?,
        @Field("shopAddress") shopAddress: String?,
        @Field("latitude") lat: String?,
        @Field("longitude") lon: String?,
        @Field("visiblity") visibility: String?,
    ): Call<UpdateRetailerResponse>

    /**
     * Posts to gpi/get-consumers; the parsed response's Data carries customerId and otp.
     */
    @FormUrlEncoded
    @POST("gpi/get-consumers")
    fun customerLogin(
        @Field("phoneNo") phoneNo: String?,
        @Field("campaignId") campaignId: String?,
        @Field("retailId") retailId: String?
    ): Call<CustomerLoginResponse>


    /**
     * Sends the whole consumer form in one request. The three Int flags always appear in the body,
     * while any null string field, such as an absent selectedImage, is dropped from it.
     */
    @FormUrlEncoded
    @POST("gpi/add-consumer")
    fun addCustomer(

        @Field("signature") signature: String?,
        @Field("retailId") retailId: String?,
        @Field("customerId") customerId: String?,
        @Field("campaignId") campaignId: String?,
        @Field("phoneNo") phoneNo: String?,
        @Field("isAdult") isAdult: String?,
        @Field("name") name: String?,
        @Field("age") age: String?,
        @Field("occupation") occupation: String?,
        @Field("moubBrand") moubBrand: String?,
        @Field("previousBrand") previousBrand: String?,

        @Field("noOfStick") noOfStick: String?,//Product Usage
        @Field("buyingPattern") buyingPattern: String?,//Product Usage
        @Field("regularBrand") regularBrand: String?,//Product Usage

        @Field("sampleTried") sampleTried: String?,//Product Tried
        @Field("selectedImage") selectedImage: String?,

        @Field("selectedTriedType") selectedTriedType: String?,//FeedBack
        @Field("productLikability") productLikability: String?,
        @Field("likelyTryInFuture") likelyTryInFuture: String?,
        @Field("isProductive") isProductive: Int,
        @Field("isGratification") isGratification: Int,

        @Field("isFormCompleted") isFormCompleted: Int,
        @Field("latitude") latitude: String?,
        @Field("longitude") longitude: String?
    ): Call<CustomerDataResponse>

}
