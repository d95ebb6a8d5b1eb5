/*
 * Shows the device's images in a four-column grid, loading them from ImageDao page by page as the
 * user scrolls. It lets the user check images up to a remaining count and returns the chosen paths
 * to the caller. The paging state (pageNum, isLoadOver and currentBucketId) advances in the
 * loadImageList callback and is reset when a folder is picked in ImgDirsActivity. Selection lists
 * pass to PhotoBrowseActivity and back to the caller through ExpirableCache under generated token
 * keys, and only the token travels in the Intent.
 */
package cn.renvalio.commonlib.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.common.BaseActivity
import cn.renvalio.commonlib.common.ITransKey
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.EventUtil
import cn.renvalio.commonlib.utils.ExpirableCache
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.commonlib.utils.kotlin.nowTime
import cn.renvalio.lib.album.AlbumAdapter
import cn.renvalio.lib.album.ImageDao
import cn.renvalio.lib.album.ImageListener
import cn.renvalio.lib.album.R
import cn.renvalio.lib.album.Util
import cn.renvalio.lib.utils.fullScreen
import cn.renvalio.lib.utils.getStatusBarHeight
import java.io.File

class AlbumActivity : BaseActivity(), ITransKey {

    companion object {
        private const val TAG = "AlbumActivity"
        /**
         * This is process-wide rather than per instance, so after finish it still holds the last
         * checkbox state until the next initChooseOriginImg resets it.
         */
        private var showChooseOriginImg = false

        const val MAX_NUM_TOAST = "toast"    // 最大选择数
        const val IS_SHOW_CHOOSE_ORIGIN_IMG = "is_show_choose_origin_img"    //是否显示使用原图选项

        @JvmStatic
        fun isShowChooseOriginImg(): Boolean {
            return showChooseOriginImg
        }

        @JvmStatic
        fun setIsShowChooseOriginImg(showChooseOriginImg: Boolean) {
            AlbumActivity.showChooseOriginImg = showChooseOriginImg
        }
    }

    private var currentBucketId: Long = ImageDao.DEFAULT_ALL_BUCKET_ID
    /**
     * This is zeroed once the first page arrives, so the load-delay event is sent at most once per
     * activity.
     */
    private var startLoadingTime: Long = nowTime   // 首次页面打开时间
    private var currentDirName: String? = null
    private var mTitle: TextView? = null
    private var mChooseFolderTv: TextView? = null
    private var mAlbumCancelBtn: TextView? = null
    private var mOkButton: Button? = null
    private var mPreviewBtn: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var mStatusBar: View? = null
    private lateinit var gridImageAdapter: AlbumAdapter // 文件列表适配器
    private var toastStr: String? = null
    private var mRemainCount = 0
    private var mCurrentCount = 0
    private var sendPicBtnName: String? = null
    private var fromId = 0

    /**
     * pageNum counts the pages delivered for the current bucket. isLoadOver is set by the first
     * page shorter than pageSize: for example, 250 images arrive as 120, 120 and then 10, and the
     * page of 10 ends loading.
     */
    private var pageNum: Int = 0
    private val pageSize: Int = 120
    private var isLoadOver: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips layout and adapter setup, so gridImageAdapter stays uninitialized
        // and nothing else in this class may run.
        if (mApplicationStoppedUnexpectedly) {
            return
        }

        // The first page of the all-images bucket is requested before the layout exists; its
        // results reach the adapter only through runOnUiThread in the callback.
        loadImageList()

        setContentView(R.layout.activity_album_choose)
        // With no extras, the user may pick 9 images, with 0 already chosen.
        mRemainCount = intent.getIntExtra("photoRemain", 9)
        mCurrentCount = intent.getIntExtra("photoCount", 0)
        sendPicBtnName = intent.getStringExtra("RequestSetSendBtnName")
        toastStr = intent.getStringExtra(MAX_NUM_TOAST) ?: App.getAppContext().getString(R.string.share_max)
        fromId = intent.getIntExtra("from_id", 0)

        initChooseOriginImg()
        init()
        initListener()
        fullScreen()
    }

    override fun setStatuBarColor() {
        mStatusBar?.layoutParams?.height = getStatusBarHeight(this)
        mStatusBar?.visibility = View.VISIBLE
    }

    private fun initChooseOriginImg() {
        // Resetting here keeps a previous session's checkbox choice from leaking into this one.
        showChooseOriginImg = false
        val isShowChooseOriginImg = intent.getBooleanExtra(IS_SHOW_CHOOSE_ORIGIN_IMG, false)
        val originImgCheckBox = findViewById<CheckBox>(R.id.origin_img)
        originImgCheckBox.setOnCheckedChangeListener { _, b ->
            showChooseOriginImg = b
            DLog.i("lln", "isShowChooseOriginImg -- b: $b")
        }

        // The listener is attached either way; hiding the box only keeps the flag at false.
        originImgCheckBox.visibility = if (!isShowChooseOriginImg) View.GONE else View.VISIBLE
    }

    private fun init() {
        mTitle = findViewById(R.id.center_text)
        mAlbumCancelBtn = findViewById(R.id.right_text_btn)
        mChooseFolderTv = findViewById(R.id.left_text_btn)
        recyclerView = findViewById(R.id.recyclerview)
        mOkButton = findViewById(R.id.ok_button)
        mPreviewBtn = findViewById(R.id.preview_button)
        mStatusBar = findViewById(R.id.ps_status_bar)

        // A custom label applies only until the first check, when onItemCheck replaces it with the
        // default send text.
        if (mOkButton != null && !TextUtils.isEmpty(sendPicBtnName)) {
            mOkButton!!.text = sendPicBtnName
        }
    }

    private fun initListener() {
        mTitle?.text = ""
        mAlbumCancelBtn?.text = App.getAppContext().getString(R.string.cancel)
        mAlbumCancelBtn?.visibility = View.VISIBLE
        mChooseFolderTv?.text = App.getAppContext().getString(R.string.select_photo_album)
        mChooseFolderTv?.visibility = View.VISIBLE

        mChooseFolderTv?.setOnClickListener {
            gotoGJAlbumDirsActivity()
        }

        mAlbumCancelBtn?.setOnClickListener {
            onBackPressed()
        }

        // The adapter is given mRemainCount as the selection limit.
        gridImageAdapter = AlbumAdapter(mRemainCount)
        recyclerView?.layoutManager = GridLayoutManager(this, 4)
        recyclerView?.adapter = gridImageAdapter
        gridImageAdapter.setOnItemClickListener(object : AlbumAdapter.OnItemClickListener {
            override fun onItemCheck(position: Int) {
                val selectList = gridImageAdapter.selectList
                val count = selectList.size
                if (mOkButton != null) {
                    // For example, with 3 checked the label reads the send string plus "(3)", and
                    // with 0 it reads the bare send string.
                    mOkButton!!.text = this@AlbumActivity.getString(R.string.send) + if (count > 0) "($count)" else ""
                }
                DLog.i("lln", "onItemClick -- selectedList: " + selectList.size)
            }

            override fun onItemClick(position: Int) {
                // A tap opens the browser in non-preview mode at the tapped grid position.
                previewActivityForResult(this@AlbumActivity, false, position, mRemainCount, mCurrentCount, sendPicBtnName, fromId)
            }
        })

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A value of false means the grid can't scroll further down, which triggers the
                // next page of the current bucket; isLoadOver makes later calls no-ops once the
                // bucket is exhausted.
                val canScrollVertically = recyclerView.canScrollVertically(1)
                DLog.i("lln", "onScrolled --canScrollVertically : $canScrollVertically")
                if (!canScrollVertically) {
                    loadImageList(currentBucketId)
                }
            }
        })

        mOkButton?.setOnClickListener {
            if (gridImageAdapter.selectList.isNotEmpty()) {
                onOk(gridImageAdapter.selectList)
            } else {
                Utils.toast(App.getAppContext().getString(R.string.check_pic_please))
            }
        }

        mPreviewBtn?.setOnClickListener {
            if (gridImageAdapter.selectList.isNotEmpty()) {
                // Preview mode always starts from the first selected item and passes fromId as 0.
                previewActivityForResult(this@AlbumActivity, true, 0, mRemainCount, mCurrentCount, sendPicBtnName, 0)
            } else {
                Utils.toast(App.getAppContext().getString(R.string.check_pic_please))
            }
        }
    }

    private fun loadImageList(bucketId: Long = ImageDao.DEFAULT_ALL_BUCKET_ID) {
        // Without this guard, scrolling at the bottom would keep requesting pages past the end.
        if (isLoadOver){
            return
        }
        ImageDao.refresh(pageNum, pageSize, bucketId,object : ImageListener {
            override fun success(imageList: List<File>) {
                Log.e(TAG, "loadImageList: $pageNum pageSize: ${imageList.size}")
                // The delay is measured only for the first page and only while startLoadingTime is
                // non-zero.
                if (pageNum == 0 && startLoadingTime != 0L){
                    val delayTime = nowTime - startLoadingTime
                    startLoadingTime = 0L
                    EventUtil.addEventIts("debug", "album", "dismissLoadingDialog",
                            mapOf("delayTime" to delayTime))
                }
                // pageNum advances in the callback before the images reach the adapter, so the
                // next request asks for the following page.
                pageNum ++
                if (imageList.size < pageSize){
                    isLoadOver = true
                }
                // The adapter is mutated only on the UI thread, since the callback thread isn't
                // guaranteed to be it.
                runOnUiThread{
                    gridImageAdapter.addAll(imageList)
                }
            }
        })
    }
    /**
     * 跳到文件夹
     */
    private fun gotoGJAlbumDirsActivity() {
        // The folder list's result arrives in albumActivityResult.
        val intent = Intent(this@AlbumActivity, ImgDirsActivity::class.java)
        // 入场动画
        intent.putExtra("extra_open_anim_in", R.anim.push_right_in)
        // 出场动画
        intent.putExtra("extra_open_anim_out", R.anim.push_right_out)
        albumActivityResult.launch(intent)
    }

    private fun previewActivityForResult(context: BaseActivity, isPreview: Boolean, position: Int, remainCount: Int, currentCount: Int, sendText: String?, fromId: Int) {
        val intent = Intent(context, PhotoBrowseActivity::class.java)
        // The selection goes under a fresh token, but the full list uses the fixed key
        // "data_list", so each launch overwrites the previous one.
        val albumToken = "" + Utils.getUniqueId()
        ExpirableCache.put(albumToken, gridImageAdapter.selectList)
        ExpirableCache.put("data_list", gridImageAdapter.data)
        intent.putExtra("selected_img_data", albumToken)
        intent.putExtra("isPreview", isPreview)
        intent.putExtra("img_position", position)
        intent.putExtra("photoRemain", remainCount)
        intent.putExtra("photoCount", currentCount)
        intent.putExtra("sendText", sendText)
        intent.putExtra("from_id", fromId)
        previewActivityResult.launch(intent)
    }

    /**
     * A "cancel" result closes the album. An "update" result switches to the chosen bucket: it
     * drops the selection and items, resets paging and reloads from page 0.
     */
    private val albumActivityResult = registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            if (data != null) {
                if ("cancel" == data.getStringExtra("func")) {
                    finish()
                } else if ("update" == data.getStringExtra("func")) {
                    currentBucketId = data.getLongExtra("bucket_id", ImageDao.DEFAULT_ALL_BUCKET_ID)
                    gridImageAdapter.clearSelectList()
                    gridImageAdapter.clear()
                    currentDirName = data.getStringExtra("bucket_name")
                    mTitle?.text = currentDirName
                            ?: App.getAppContext().getString(R.string.default_photo_album)
                    // Without this reset, the previous bucket's page count or end flag would skip
                    // or block loading the new bucket.
                    pageNum = 0
                    isLoadOver = false
                    loadImageList(currentBucketId)
                }
            }
        }
    }

    /**
     * The preview result returns the selection by token. The selection is cleared before either
     * branch, so "ok" returns the browser's list and "update" replaces the grid's selection with
     * it.
     */
    private val previewActivityResult = registerForActivityResult(StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            var hasResult = false
            val data = it.data
            if (data != null) {
                hasResult = true
                val albumToken = data.getStringExtra("selected_img_data")
                val selectedList = ExpirableCache.get<Any?>(albumToken, true)
                if (selectedList != null && selectedList !is List<*>) {
                    // A cached value that isn't a list stops here rather than failing later in the
                    // cast.
                    throw RuntimeException()
                }
                val selected = selectedList as List<String>?
                gridImageAdapter.clearSelectList()
                if ("ok" == data.getStringExtra("func")) {
                    onOk(selected)
                } else if ("update" == data.getStringExtra("func")) {
                    if (selected != null) {
                        gridImageAdapter.addSelectList(selected)
                    }
                    gridImageAdapter.notifyDataSetChanged()
                    // A value of -1 means the browser reported no position, so the grid doesn't
                    // scroll.
                    val position = data.getIntExtra("img_position", -1)
                    if (position != -1) {
                        try {
                            recyclerView?.smoothScrollToPosition(position)
                        } catch (e: Exception) {
                            DLog.e(TAG, e.message)
                        }
                    }
                }
            }
            // This logs only a RESULT_OK result that came back without data.
            if (!hasResult) {
                DLog.e(TAG, "onActivityResult preview data is null.")
            }
        }
    }

    /**
     * 点击确定后返回的数据
     */
    private fun onOk(resultList: List<String>?) {
        // The caller gets only a token under "albumphotos" and must read the list from
        // ExpirableCache, which also stores a null list as is.
        val intent = Intent()
        val albumToken: String = "" + Utils.getUniqueId()
        ExpirableCache.put(albumToken, resultList)
        intent.putExtra("albumphotos", albumToken)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The allow-preview state held by Util is cleared when the activity is destroyed.
        Util.removeAllowPreview()
    }
}
