package com.demo.gpi.utils

import android.app.Activity
import android.app.ProgressDialog

object ProgressDialogCustom {

    // The one progress dialog on screen, while a request is running
    private var progressDialog: ProgressDialog? = null

    fun showProgressDialog(activity: Activity) {
        // Closes any earlier dialog first, so repeated calls never leave one stranded on screen.
        dismissProgressDialog()
        // Indeterminate, and the user cannot cancel it.
        progressDialog = ProgressDialog.show(activity, null, "Please wait...", true, false)
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}
