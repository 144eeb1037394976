/*
 * Runnable that queries only the video collection and passes the result to MediaLoadTask.deliver
 * for grouping and delivery on the main thread.
 */
package com.hy.trading.view.widget.imagepicker.task

import android.content.Context
import android.provider.MediaStore

import com.hy.trading.view.widget.imagepicker.listener.MediaLoadCallback

/** Scans the device's videos (MediaStore) and hands them, in folders, to the callback. */
class VideoLoadTask(private val context: Context, private val callback: MediaLoadCallback) :
    Runnable {

    override fun run() {
        MediaLoadTask.deliver(
            context, callback,
            MediaLoadTask.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        )
    }
}
