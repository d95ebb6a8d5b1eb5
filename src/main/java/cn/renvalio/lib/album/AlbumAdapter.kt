/*
 * Shows a grid of image files and tracks which ones the user has picked, up to maxCount paths.
 * Files come in through addAll. onBindViewHolder loads each file through Glide and sets its check
 * icon from the selected-path list. Tapping the check icon always toggles selection. Tapping the
 * item does the same, unless Util.getAllowPreview() is true, in which case it passes the position
 * to the listener's onItemClick instead. Selections are stored as absolute path strings, separate
 * from the file list, so clear() keeps them.
 */
package cn.renvalio.lib.album

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.Utils
import com.bumptech.glide.Glide
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class AlbumAdapter(private val maxCount: Int) : RecyclerView.Adapter<AlbumAdapter.ViewHolder>() {
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Set in onCreateViewHolder, which RecyclerView runs before any bind, so the Glide call in
     * onBindViewHolder can use it.
     */
    private lateinit var mContext: Context

    /**
     * Absolute paths in the order they were picked. check keeps the size at or below maxCount, but
     * addSelectList adds without that limit.
     */
    private val selectedDataList = mutableListOf<String>()

    private val dataList = ArrayList<File>()


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.image_view)
        var ivCheck: ImageView = itemView.findViewById(R.id.checkbox)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_album_select_img, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val path = dataList[position].absolutePath
        // The click handlers read dataList again at the position captured at bind time, rather
        // than reusing path.
        holder.itemView.setOnClickListener { v: View? ->
            // Without preview, tapping the item toggles its selection
            if (!Util.getAllowPreview()) {
                check(holder.ivCheck, dataList[position].absolutePath)
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemCheck(position)
                }
            } else {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(position)
                }
            }
        }
        holder.ivCheck.setOnClickListener {
            check(holder.ivCheck, dataList[position].absolutePath)
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemCheck(position)
            }
        }
        // Set on every bind because holders are reused; otherwise a recycled view would keep the
        // previous item's check state.
        holder.ivCheck.isSelected = isInSelectedDataList(path)
        if (!TextUtils.isEmpty(path)) {
            val absolutePath = if (!path.startsWith("http://"))
                "file:///$path"
            else
                path
            Glide.with(mContext).load(absolutePath)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(holder.imageView)
        }
    }


    /**
     * Removes the path if it is selected and adds it otherwise. When maxCount paths are already
     * selected, adding only shows a toast and returns without changing the icon: with maxCount 9
     * and 9 chosen, a tenth tap just toasts. Callers still call onItemCheck afterwards.
     */
    private fun check(iv: ImageView, path: String) {
        if (isInSelectedDataList(path)) {
            removePath(path)
        } else {
            if (selectedDataList.size >= maxCount) {
                Utils.toast(App.getAppContext().getString(R.string.share_max, maxCount))
                return
            }
            selectedDataList.add(path)
        }
        iv.isSelected = isInSelectedDataList(path)
    }


    /**
     * Appends to the current list rather than replacing it. On an exception it records a
     * "select_image" event and logs the message, and the grid is refreshed in every case.
     */
    fun addAll(files: List<File>) {
        try {
            dataList.addAll(files)
        } catch (e: Exception) {
            val map = HashMap<String, Any?>()
            map["AlbumAdapter addAll Exception"] = e.message
            EventUtil.addEvent("select_image", null, null, map)
            DLog.i("lln", "Exception :${e.message}")
        }

        notifyDataSetChanged()
    }

    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
    }

    private fun isInSelectedDataList(path: String): Boolean {
        return selectedDataList.contains(path)
    }

    /**
     * Returns the backing list itself, so it reflects later selection changes.
     */
    val selectList: List<String>
        get() = selectedDataList

    fun clearSelectList() {
        selectedDataList.clear()
    }

    fun addSelectList(list: List<String>) {
        selectedDataList.addAll(list)
    }

    /**
     * Builds a new list of absolute paths, in display order, on each read.
     */
    val data: List<String>
        get() {
            val temp = mutableListOf<String>()
            for (item in dataList) {
                temp.addAll(listOf(item.absolutePath))
            }
            return temp
        }

    /**
     * Returns true only for a non-empty path that was selected. removeOneData drops only the first
     * match, so a duplicate added through addSelectList stays selected.
     */
    private fun removePath(path: String): Boolean {
        if (TextUtils.isEmpty(path)) return false
        var removed = false
        if (selectedDataList.contains(path)) {
            removeOneData(selectedDataList, path)
            removed = true
        }
        return removed
    }

    private fun removeOneData(list: MutableList<String>, path: String) {
        for (i in list.indices) {
            if (list[i] == path) {
                list.removeAt(i)
                break
            }
        }
    }

    /**
     * onItemClick fires for item taps in preview mode; onItemCheck fires after every toggle
     * attempt, including refused ones.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onItemCheck(position: Int)
    }

    fun setOnItemClickListener(l: OnItemClickListener) {
        this.mOnItemClickListener = l
    }

}
