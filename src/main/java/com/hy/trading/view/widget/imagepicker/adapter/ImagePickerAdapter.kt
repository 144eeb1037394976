/*
 * Grid adapter whose position 0 is a camera entry; later positions map to mediaFiles shifted by
 * one. Binding checks SelectionManager to set the tick and decodes each thumbnail on the thread
 * that binds. Taps go to one optional listener.
 */
package com.hy.trading.view.widget.imagepicker.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.hy.trading.R
import com.hy.trading.view.widget.imagepicker.data.MediaFile
import com.hy.trading.view.widget.imagepicker.manager.SelectionManager

/**
 * The picker's grid: the camera entry first, then a thumbnail per media file, ticked when its
 * path is in the shared selection. Shows the caller's list as it changes.
 */
class ImagePickerAdapter(private val context: Context, private val mediaFiles: List<MediaFile>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional; while it is unset, taps do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null

    /** The media file shown at [position], or null for the camera entry or no position. */
    fun getMediaFile(position: Int): MediaFile? = mediaFiles.getOrNull(position - 1)

    /**
     * One extra slot holds the camera entry, so an empty list still shows the camera.
     */
    override fun getItemCount() = mediaFiles.size + 1

    /**
     * The type chooses only the layout. Binding tells the camera entry apart by getMediaFile
     * returning null.
     */
    override fun getItemViewType(position: Int) = if (position == 0) TYPE_CAMERA else TYPE_MEDIA

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_CAMERA) R.layout.item_picker_camera else R.layout.item_picker_media
        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 maps to index -1, which getOrNull turns into null, so the camera branch runs.
        val mediaFile = getMediaFile(position)
        if (mediaFile == null) {
            holder.itemView.setOnClickListener { onItemClickListener?.onCameraClick() }
            return
        }
        holder.itemView.setOnClickListener { onItemClickListener?.onMediaClick(mediaFile) }
        // The tick is read only at bind time, so a changed selection shows once the item is
        // rebound.
        holder.itemView.findViewById<View>(R.id.iv_item_check)!!.isSelected =
            SelectionManager.getInstance().selectPaths.contains(mediaFile.path)
        val options = BitmapFactory.Options()
        // inSampleSize 8 keeps one pixel in eight along each side. A 4000x3000 photo decodes to
        // 500x375, about one sixty-fourth of the memory.
        options.inSampleSize = 8
        // decodeFile runs during binding and returns null for an unreadable file, which leaves the
        // view without an image.
        holder.itemView.findViewById<ImageView>(R.id.iv_item_image)!!
            .setImageBitmap(BitmapFactory.decodeFile(mediaFile.path, options))
    }

    /** Told when a media file or the camera entry is tapped. */
    interface OnItemClickListener {
        fun onMediaClick(mediaFile: MediaFile)

        fun onCameraClick()
    }

    companion object {
        private const val TYPE_CAMERA = 0
        private const val TYPE_MEDIA = 1
    }
}
