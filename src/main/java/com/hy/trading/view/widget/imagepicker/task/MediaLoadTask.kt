/*
 * Runnable that scans MediaStore on whatever thread runs it, merges images and videos, then sorts
 * and groups them and posts the folders to the main thread. Its companion holds the query and
 * grouping steps that ImageLoadTask and VideoLoadTask share.
 */
package com.hy.trading.view.widget.imagepicker.task

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

import com.hy.trading.R
import com.hy.trading.view.widget.imagepicker.data.MediaFile
import com.hy.trading.view.widget.imagepicker.data.MediaFolder
import com.hy.trading.view.widget.imagepicker.listener.MediaLoadCallback

import java.io.File

/** Scans the device's images and videos (MediaStore) and hands them, in folders, to the callback. */
class MediaLoadTask(private val context: Context, private val callback: MediaLoadCallback) :
    Runnable {

    override fun run() {
        // Images and videos are concatenated before sorting, so the two kinds interleave by date.
        deliver(
            context, callback,
            query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) +
                query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        )
    }

    internal companion object {
        /** The files that MediaStore lists under [uri]. */
        fun query(context: Context, uri: Uri): List<MediaFile> {
            val files = ArrayList<MediaFile>()
            // DATA holds the file path and DATE_TAKEN the capture time; the column indices used
            // below follow this order.
            val projection =
                arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_TAKEN)
            // A null cursor yields an empty list, and use closes the cursor even if reading
            // throws.
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows without a path are skipped.
                    cursor.getString(0)?.let { files.add(MediaFile(it, cursor.getLong(1))) }
                }
            }
            return files
        }

        /**
         * Sorts [files] newest first into an "all" folder followed by one folder per directory,
         * and hands them to [callback] on the main thread.
         */
        fun deliver(context: Context, callback: MediaLoadCallback, files: List<MediaFile>) {
            // Sorting once before grouping keeps every folder newest first, because groupBy keeps
            // the order within each group.
            val sorted = files.sortedByDescending { it.dateTaken }
            // Folders are keyed by the parent directory's name alone. So /a/DCIM/x.jpg and
            // /b/DCIM/y.jpg share one DCIM folder, and a file with no parent goes under an empty
            // name.
            val folders = listOf(MediaFolder(context.getString(R.string.picker_all_media), sorted)) +
                sorted.groupBy { File(it.path).parentFile?.name.orEmpty() }
                    .map { (name, list) -> MediaFolder(name, list) }
            // A Handler on the main looper posts the result, so the callback runs on the UI thread
            // whichever thread ran the task.
            Handler(Looper.getMainLooper()).post { callback.loadMediaSuccess(folders) }
        }
    }
}
