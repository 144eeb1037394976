/*
 * Popup built around a RecyclerView that is created inside the superclass call and lists folders
 * through an ImageFoldersAdapter. Its height is a share of the screen: a 2400-pixel-high display
 * gives 2400 * 6 / 10 = 1440 pixels.
 */
package com.hy.trading.view.widget.imagepicker.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hy.trading.view.widget.imagepicker.adapter.ImageFoldersAdapter
import com.hy.trading.view.widget.imagepicker.data.MediaFolder

/** The picker's folder list, over six tenths of the screen's height; tapping outside closes it. */
class ImageFolderPopupWindow(context: Context, folders: List<MediaFolder>) : PopupWindow(
    RecyclerView(context), ViewGroup.LayoutParams.MATCH_PARENT,
    context.resources.displayMetrics.heightPixels * 6 / 10, true
) {
    /**
     * Exposed so its folder-change listener can be set from outside the popup.
     */
    val adapter = ImageFoldersAdapter(context, folders)

    init {
        // contentView is the RecyclerView passed to the superclass, so this cast holds.
        val list = contentView as RecyclerView
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The popup is focusable through the true constructor flag; with outside touch on, a tap
        // outside it dismisses it.
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        isOutsideTouchable = true
    }
}
