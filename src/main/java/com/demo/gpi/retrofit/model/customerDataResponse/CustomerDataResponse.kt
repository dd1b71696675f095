/*
 * Holds the Gson-mapped result of the add-consumer call and is Parcelable, so it can pass between
 * Android components. writeToParcel and CREATOR must keep the same field order: message first,
 * then a presence flag and value for status.
 */
package com.demo.gpi.retrofit.model.customerDataResponse

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CustomerDataResponse(

	@field:SerializedName("message")
	val message: String? = null,

	@field:SerializedName("status")
	val status: Boolean? = null
) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(message)
		// A nullable Boolean is written as a flag int (0 means null) followed by 1 or 0; for
		// example, false becomes 1,0.
		if (status == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (status) 1 else 0)
		}
	}

	companion object CREATOR : Parcelable.Creator<CustomerDataResponse> {
		override fun createFromParcel(parcel: Parcel): CustomerDataResponse {
			return CustomerDataResponse(
				parcel.readString(),
				if (parcel.readInt() == 0) null else parcel.readInt() != 0)
		}

		override fun newArray(size: Int): Array<CustomerDataResponse?> {
			return arrayOfNulls(size)
		}
	}
}
