/*
 * Sends debug and error messages to logcat under one shared GMSDK tag.
 */
package com.galravex.lib.util.log

import android.util.Log

object GMLogUtils {
    private const val TAG = "GMSDK"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
