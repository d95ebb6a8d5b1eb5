/*
 * Shows LocalMedia videos as thumbnail rows with a duration label and a checkbox, allowing at most
 * one selection. Callers fill the rows through addAll. The selection lives in selectedDataList and
 * is matched by path, and every checkbox tap rebuilds it. A row tap either toggles the checkbox or
 * passes the position to the click listener, depending on Util.getAllowPreview.
 */
package cn.renvalio.lib.album

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.renvalio.entity.LocalMedia
import cn.renvalio.lib.utils.DateUtils
import com.bumptech.glide.Glide

class VideoAdapter : RecyclerView.Adapter<VideoAdapter.ViewHolder>() {


    /**
     * Grows only through addAll, and getAllList returns this same list object.
     */
    private val dataList: MutableList<LocalMedia> = java.util.ArrayList()


    private var selectedDataList: MutableList<LocalMedia> = java.util.ArrayList()
    /**
     * Assigned in onCreateViewHolder and used by Glide while binding. RecyclerView creates a
     * holder before binding it, so this is set by then.
     */
    private lateinit var mContext: Context

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.image_view)
        var checkbox: ImageView = itemView.findViewById(R.id.checkbox)
        var duration: TextView = itemView.findViewById(R.id.tv_duration)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_video_select_img, parent, false)
        return ViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val selectLocalMedia: LocalMedia = dataList[position]
        val path = selectLocalMedia.path
        // A null or empty path shows the placeholder without starting a Glide load.
        if (TextUtils.isEmpty(path)) {
            holder.imageView.setImageResource(R.drawable.ps_image_placeholder)
        } else {
            Glide.with(this.mContext)
                .load(path)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(holder.imageView)
        }

       // The check mark comes from selectedDataList rather than from the view, so a recycled
       // holder does not keep another item's mark.
       if(isInSelectedDataList(selectLocalMedia)){
            AlbumUtils.setChecked(holder.checkbox, "true")
        } else {
            AlbumUtils.setChecked(holder.checkbox, "false")
        }

        holder.duration.setText(DateUtils.formatDurationTime(selectLocalMedia.duration))

        // Single selection: any previous selection is dropped before toggling this item
        holder.checkbox.setOnClickListener { _ ->
            selectedDataList.clear()
            // If this box was checked, unchecking it leaves nothing selected because the list was
            // just cleared. Otherwise this item becomes the only selection.
            if(AlbumUtils.isChecked(holder.checkbox)){
                AlbumUtils.setChecked(holder.checkbox, "false")
            } else {
                AlbumUtils.setChecked(holder.checkbox, "true")
                selectedDataList.add(this.dataList[position])

            }
            // This redraws every row, so any other row that was checked loses its mark and
            // listeners rebind with current positions.
            this.notifyDataSetChanged()
        }


       holder.itemView.setOnClickListener {
            // When preview is disabled, a row tap behaves like a checkbox tap. Otherwise it is
            // forwarded only if a listener was set.
            if(!Util.getAllowPreview()) {
                holder.checkbox.performClick()
            } else {
                mOnItemClickListener?.onItemClick(position)
            }
       }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun addAll(list: List<LocalMedia>) {
        dataList.addAll(list)
        this.notifyDataSetChanged()
    }



    /**
     * Two entries with the same path both count as selected once either one is in the list.
     */
    private fun isInSelectedDataList(selectEntity: LocalMedia): Boolean {
        val it: MutableIterator<LocalMedia> = selectedDataList.iterator()
        while (it.hasNext()) {
            if (it.next().path == selectEntity.path) {
                return true
            }
        }
        return false
    }


    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var mOnItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(l: OnItemClickListener) {
        mOnItemClickListener = l
    }

    fun getAllList(): List<LocalMedia> {
        return dataList
    }
    fun getSelectList(): List<LocalMedia> {
        return selectedDataList
    }
    fun clearSelectList() {
        selectedDataList.clear()
    }
    /**
     * Appends without clearing or notifying, so rows reflect the change only when they are next
     * bound.
     */
    fun addSelectList(list: List<LocalMedia>) {
        selectedDataList.addAll(list)
    }


}
