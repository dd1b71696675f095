/*
 * Holds a promoter login reply parsed by Gson and lets it cross Android component boundaries as a
 * Parcel. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order:
 * otp, message, status, campaignId.
 */
package com.demo.gpi.retrofit.model.promoterResponse

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Parcelable DTO with Gson names; every field is nullable so a missing JSON key yields null
 * rather than failing.
 */
data class PromoterLoginResponse(
    @SerializedName("otp") val otp: Int? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("status") val status: Boolean? = null,
    @SerializedName("campaignId") val campaignId: String? = null
):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
        if (otp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Smart cast: otp is a non-null Int inside this branch.
            parcel.writeInt(otp)
        }
        parcel.writeString(message)
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Boolean becomes an int. For example, status false writes the pair 1, 0.
            parcel.writeInt(if (status) 1 else 0)
        }
        parcel.writeString(campaignId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the static CREATOR field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<PromoterLoginResponse> {
        override fun createFromParcel(parcel: Parcel): PromoterLoginResponse {
            // Reading the pair 1, 0 gives a flag of 1, so the next int is read, and 0 becomes
            // false.
            return PromoterLoginResponse(
                otp = if (parcel.readInt() == 0) null else parcel.readInt(),
                message = parcel.readString(),
                status = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                campaignId = parcel.readString()
            )
        }

        /**
         * Empty slots are null, matching the nullable element type.
         */
        override fun newArray(size: Int): Array<PromoterLoginResponse?> {
            return arrayOfNulls(size)
        }
    }
}
