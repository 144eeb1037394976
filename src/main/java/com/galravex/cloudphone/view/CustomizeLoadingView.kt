/*
 * Builds the connecting screen in code: a vertical, centred layout on a dark background with a
 * spinner above the loading text.
 */
package com.galravex.cloudphone.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galravex.cloudphone.R

/**
 * The loading view the cloud-game SDK shows while the cloud phone connects.
 */
class CustomizeLoadingView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.cp_shape_bg_0f0f0f)
        addView(ProgressBar(context))
        addView(TextView(context).apply { setText(R.string.cp_loading) })
    }
}
