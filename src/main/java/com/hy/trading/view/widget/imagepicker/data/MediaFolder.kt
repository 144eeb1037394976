package com.hy.trading.view.widget.imagepicker.data

/** A folder of media files, newest first. */
data class MediaFolder(val folderName: String, val mediaFileList: List<MediaFile>)
