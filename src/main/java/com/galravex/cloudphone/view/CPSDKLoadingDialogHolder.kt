/*
 * Wraps a non-cancelable progress dialog that is built only when an activity is given; with null,
 * show and dismiss do nothing.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/**
 * A modal loading dialog over the activity; does nothing without one.
 */
class CPSDKLoadingDialogHolder(activity: Activity?) {
    private val dialog = activity?.let {
        Dialog(it).apply {
            setContentView(ProgressBar(it))
            // The back key and outside touches can't close it; only dismiss does.
            setCancelable(false)
        }
    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
