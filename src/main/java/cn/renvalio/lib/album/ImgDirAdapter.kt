/*
 * Shows the albums from ImageDao.dirList in an AdapterView list, one row per album with a cover
 * thumbnail, name and image count. The list is loaded at construction and reloaded by refresh, and
 * getView reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package cn.renvalio.lib.album

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.renvalio.entity.LocalMediaAlbum
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class ImgDirAdapter(private val mContext: Context) : BaseAdapter() {
    private val dataList: MutableList<LocalMediaAlbum> = mutableListOf()
    /**
     * Construction queries MediaStore right away, on the calling thread.
     */
    init {
        refresh()
    }
    /**
     * Replaces the whole list with a fresh dirList result on the calling thread, then redraws.
     */
    fun refresh() {
        dataList.clear()
        dataList.addAll(ImageDao.dirList())
        notifyDataSetChanged()
    }

    override fun getCount(): Int = dataList.size

    override fun getItem(position: Int): LocalMediaAlbum = dataList[position]

    /**
     * Ids are positions, so they change when refresh reorders albums.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder

        // New rows are inflated once and keep their ViewHolder in tag; recycled rows read it back
        // instead of repeating findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_dir, parent, false)
            holder = ViewHolder().apply {
                dirIcon = convertView.findViewById(R.id.dirIcon)
                dirName = convertView.findViewById(R.id.dirName)
                count = convertView.findViewById(R.id.count)
            }
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val localMediaAlbum = getItem(position)

        // Covers are downscaled to 150x150 with rounded corners. An album without a cover clears
        // what a recycled row showed.
        localMediaAlbum.bucketDisplayCover?.let {
            Glide.with(mContext).load(it)
                    .override(150, 150)
                    .transform(CenterCrop(), RoundedCorners(8))
                    .placeholder(R.drawable.ps_image_placeholder)
                    .into(holder.dirIcon)
        } ?: Glide.with(mContext).clear(holder.dirIcon)

        holder.count.text = localMediaAlbum.totalCount.toString()
        val bucketName = localMediaAlbum.bucketDisplayName
        // A null or empty bucket name shows the unknown string instead.
        if (TextUtils.isEmpty(bucketName)) {
            holder.dirName.text = mContext.getString(R.string.unknown)
        } else {
            holder.dirName.text = bucketName
        }
        return convertView
    }

    inner class ViewHolder {
        lateinit var dirIcon: ImageView
        lateinit var dirName: TextView
        lateinit var count: TextView

    }
}
