/*
 * Keeps app-wide mutable values in a companion object, so any screen can set or read them without
 * passing them along; the OTP dialog writes the customer phone number and id here. Two helpers
 * live on instances instead: a top-centred short toast and hiding the soft keyboard for the
 * focused view.
 */
package com.demo.gpi.app

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

class Constant {

    companion object{
        var customerPhoneNo=""
        var customerId=""
        var signBase64=""
        var lat=""
        var lon=""
        var name=""
        var age=""
        var occupation=""
        var moubBrand=""
        var previousBrand=""
        var sticksConsumed=""
        var buyingPattern=""
        var regularBrand=""
        var sampleTried=""
        var selectedImage=""
        var sampleTriedType=""
        var productLikability=""
        var likely=""
        var productivity=""
        var productiveOption=""
        var isProductive=0
        var isGratification=0

    }

    /**
     * Not in the companion, so callers create an instance first, as in Constant().showToast(...);
     * the zero offsets keep the toast flush with the top centre.
     */
    fun showToast(context: Context, msg:String) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        val gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }

    /**
     * Hiding the keyboard needs the window token of the focused view, so with nothing focused this
     * does nothing.
     */
    fun closeKeyboard(context: Activity) {
        val view: View? = context.currentFocus
        if (view != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

}
