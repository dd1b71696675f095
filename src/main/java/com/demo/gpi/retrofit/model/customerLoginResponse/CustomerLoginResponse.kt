/*
 * Holds the Gson-mapped result of the consumer lookup and is Parcelable, so it can be passed
 * between components. writeToParcel writes data (a flag, then Data's own fields), then message,
 * then status (a flag, then its value). createFromParcel reads them back in exactly that order.
 */
package com.demo.gpi.retrofit.model.customerLoginResponse

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CustomerLoginResponse(

	@field:SerializedName("data")
	val data: Data? = null,

	@field:SerializedName("message")
	val message: String? = null,

	@field:SerializedName("status")
	val status: Boolean? = null
) : Parcelable {
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// The presence flag tells createFromParcel whether to delegate to Data.CREATOR, which
		// reads the fields Data writes inline here.
		if (data == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			data.writeToParcel(parcel, flags)
		}
		parcel.writeString(message)
		if (status == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (status) 1 else 0)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<CustomerLoginResponse> {
		override fun createFromParcel(parcel: Parcel): CustomerLoginResponse {
			return CustomerLoginResponse(
				if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel),
				parcel.readString(),
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null)
		}

		override fun newArray(size: Int): Array<CustomerLoginResponse?> {
			return arrayOfNulls(size)
		}
	}
}
