/*
 * Callback of the media load tasks. The list it gets is never empty, because deliver always puts
 * the all folder first.
 */
package com.hy.trading.view.widget.imagepicker.listener

import com.hy.trading.view.widget.imagepicker.data.MediaFolder

/** Receives the scanned media on the main thread: the "all" folder first, then one per directory. */
interface MediaLoadCallback {
    fun loadMediaSuccess(mediaFolderList: List<MediaFolder>)
}
