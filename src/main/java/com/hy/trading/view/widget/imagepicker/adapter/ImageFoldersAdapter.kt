/*
 * Turns the picker's folder list into text rows and reports taps, by position, to one optional
 * listener.
 */
package com.hy.trading.view.widget.imagepicker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hy.trading.R
import com.hy.trading.view.widget.imagepicker.data.MediaFolder

/** The folder list of the picker's folder popup: a row per folder with its name and size. */
class ImageFoldersAdapter(private val context: Context, private val folders: List<MediaFolder>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional; while it is unset, taps do nothing.
     */
    var onImageFolderChangeListener: OnImageFolderChangeListener? = null

    override fun getItemCount() = folders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_picker_folder, parent, false)
        // An anonymous holder is enough because binding works on itemView directly.
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * Each row's root must be a TextView. Its text comes from a format string given the folder
     * name and file count; a folder of 12 files passes its name and 12.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val folder = folders[position]
        (holder.itemView as TextView).text = context.getString(
            R.string.picker_folder_size, folder.folderName, folder.mediaFileList.size
        )
        // The listener is read at tap time, not at bind time, so setting it after binding still
        // works. The position is the one captured at bind time.
        holder.itemView.setOnClickListener {
            onImageFolderChangeListener?.onImageFolderChange(it, position)
        }
    }

    /** Told which folder was chosen. */
    interface OnImageFolderChangeListener {
        fun onImageFolderChange(view: View, position: Int)
    }
}
