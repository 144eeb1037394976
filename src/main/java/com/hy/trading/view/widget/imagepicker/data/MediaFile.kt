package com.hy.trading.view.widget.imagepicker.data

/** An image or video on the device: its file path and when it was taken (epoch milliseconds). */
data class MediaFile(val path: String, val dateTaken: Long)
