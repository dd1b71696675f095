/*
 * Carries the customer id and otp nested in the consumer lookup response. Each field is written to
 * the Parcel as a flag-value pair, so null ints survive the round trip.
 */
package com.demo.gpi.retrofit.model.customerLoginResponse

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Data(

	@field:SerializedName("customerId")
	val customerId: Int? = null,

	@field:SerializedName("otp")
	val otp: Int? = null
) : Parcelable {
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (customerId == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(customerId)
		}
		if (otp == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(otp)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Data> {
		override fun createFromParcel(parcel: Parcel): Data {
			// Kotlin evaluates constructor arguments left to right, so each flag is read before
			// its value; for example, the ints 1,42,0 give customerId 42 and otp null.
			return Data(
				if (parcel.readInt() == 0) null else parcel.readInt(),
				if (parcel.readInt() != 0) parcel.readInt() else null)
		}

		override fun newArray(size: Int): Array<Data?> {
			return arrayOfNulls(size)
		}
	}
}
