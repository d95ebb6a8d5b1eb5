/*
 * Shows the device's image folders in a list so the user can pick one, and reports the choice back
 * to the activity that started it. onCreate inflates the layout, then init looks up the views,
 * then initListener fills in the title, the cancel button and the adapter; initListener relies on
 * the views init has found. Both ways out return RESULT_OK, so the caller tells them apart by the
 * "func" extra: "update" comes with the bucket id and name, "cancel" comes alone.
 */
package cn.renvalio.commonlib.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.common.BaseActivity
import cn.renvalio.lib.album.ImgDirAdapter
import cn.renvalio.lib.album.R
import cn.renvalio.lib.utils.fullScreen
import cn.renvalio.lib.utils.getStatusBarHeight

class ImgDirsActivity : BaseActivity() {

    private var mTitle: TextView? = null
    private var mAlbumCancelBtn: TextView? = null
    private var mListView: ListView? = null
    private var mStatusBar: View? = null
    private var dirAdapter: ImgDirAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the inherited flag is set, no layout is inflated and every view field stays null,
        // so the null-safe calls elsewhere then do nothing.
        if (mApplicationStoppedUnexpectedly) return
        setContentView(R.layout.activity_album_dir)
        init()
        initListener()
        fullScreen(this)
    }

    private fun init() {
        mTitle = findViewById(R.id.center_text)
        mAlbumCancelBtn = findViewById(R.id.right_text_btn)
        mListView = findViewById(R.id.album_dirs_lv)
        mStatusBar = findViewById(R.id.ps_status_bar)
        findViewById<View>(R.id.left_text_btn)?.visibility = View.GONE
    }

    override fun setStatuBarColor() {
        // Sizes the placeholder view to the real status-bar height; while mStatusBar is still null
        // this does nothing.
        mStatusBar?.layoutParams?.height = getStatusBarHeight(this)
        mStatusBar?.visibility = View.VISIBLE
    }

    private fun initListener() {

        mTitle?.text = getString(R.string.local_photo_album)

        mAlbumCancelBtn?.text = App.getAppContext().getString(R.string.cancel)
        mAlbumCancelBtn?.visibility = View.VISIBLE
        mAlbumCancelBtn?.setOnClickListener { myCancel() }
        dirAdapter = ImgDirAdapter(this)
        mListView?.adapter = dirAdapter
        mListView?.setOnItemClickListener { parent, view, position, id ->
            val item = dirAdapter!!.getItem(position)
            val intent = Intent()
            intent.putExtra("func", "update")
            intent.putExtra("bucket_id", item.bucketId)
            intent.putExtra("bucket_name", item.bucketDisplayName)
            setResult(Activity.RESULT_OK, intent)
            finish()
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }


    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is routed to myCancel so the caller gets RESULT_OK with "cancel" rather than the
        // default back-press result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            myCancel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun myCancel() {
        val intent = Intent()
        intent.putExtra("func", "cancel")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
