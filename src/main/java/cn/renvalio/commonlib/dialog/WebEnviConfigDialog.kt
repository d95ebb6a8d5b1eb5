/*
 * Lets a user type or pick an environment code and store it either as a web setting in
 * LocalStorage or as a native setting in the "wdd_generic" preferences. Construction inflates the
 * layout, wires the views and loads the saved web value into the text box. Tapping a grid cell
 * highlights it and prefills the box with a prefix. OK validates the text and opens a second
 * dialog that picks the store, while Clear wipes both stores at once. The adapter and the click
 * handler index the three companion arrays by the same position, so those arrays must stay the
 * same length.
 */
package cn.renvalio.commonlib.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.R
import cn.renvalio.commonlib.html5.LocalStorage
import cn.renvalio.commonlib.utils.SpUtils
import cn.renvalio.commonlib.utils.Utils

class WebEnviConfigDialog(context: Context) : Dialog(context), View.OnClickListener {
    private val mActivity: Activity
    private val mInflater: LayoutInflater
    private var mEnviEt: EditText? = null

    init {
        // The cast throws unless the dialog is built with an Activity context; that Activity later
        // hosts the save-type prompt.
        mActivity = context as Activity
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mInflater = LayoutInflater.from(context)
        setContentView(R.layout.dialog_envi_web_layout)
        initView()
        initData()
    }

    fun initData() {
        val webEnvi = LocalStorage.getInstance().get(RENVALIO_ENV_META)
        if (!TextUtils.isEmpty(webEnvi)) {
            mEnviEt?.setText(webEnvi)
            // Placing the cursor after the stored text lets the user append to it directly.
            mEnviEt?.setSelection(webEnvi.length)
        } else {
            mEnviEt?.setText("")
        }
    }

    private fun initView() {
        val gridView = findViewById<GridView>(R.id.web_env_gv)
        mEnviEt = findViewById(R.id.envi_et)
        val ok = findViewById<Button>(R.id.ok)
        val cancel = findViewById<Button>(R.id.cancel)
        val clear = findViewById<Button>(R.id.clear)
        ok.setOnClickListener(this)
        cancel.setOnClickListener(this)
        clear.setOnClickListener(this)
        val adapter = Adapter()
        gridView.adapter = adapter
        gridView.setOnItemClickListener { parent, view, position, id ->
            selectPosition = position
            adapter.notifyDataSetChanged()
            // Position 0 gets a fixed "CUSTOM-" prefix, and any other position uses its label, so
            // position 1 yields "EDU-". The cursor goes to the end so the number can be typed
            // right after the dash.
            if (position == 0) {
                mEnviEt?.setText("CUSTOM-")
                mEnviEt?.setSelection("CUSTOM-".length)
            } else {
                mEnviEt?.setText(ENVI_PROJECT_EXT[position] + "-")
                mEnviEt?.setSelection((ENVI_PROJECT_EXT[position] + "-").length)
            }
            shouInputbox()
        }
    }

    private fun shouInputbox() {
        mEnviEt?.requestFocus()
        val imm = mEnviEt?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard request is posted so it runs on a later pass of the UI thread, after the
        // focus request above has been handled.
        mEnviEt?.post { imm.showSoftInput(mEnviEt, 0) }
    }

    /**
     * Starts at 0, so the first grid cell is drawn as selected until the user taps another one.
     */
    private var selectPosition = 0
    override fun onClick(v: View) {
        if (R.id.ok == v.id) {
            val webEnvi = mEnviEt?.text.toString().trim { it <= ' ' }
            // A value that is empty or still ends with the dash is rejected: "EDU-" fails, while
            // "EDU-12" passes.
            if (!TextUtils.isEmpty(webEnvi) && !webEnvi.endsWith("-")) {
                SimpleDialog.Builder(mActivity)
                        .setType(2)
                        .setTitle("提示")
                        .setMessage("请选择独立环境保存类型\nweb适用用H5开发同学\nnative适用客户端同学")
                        .setNegativeButtonListener("保存web独立环境") { v ->
                            LocalStorage.getInstance().set(RENVALIO_ENV_META, webEnvi)
                            dismiss()
                        }
                        .setPositiveButtonListener("保存native独立环境") { v ->
                            savaNativeEnvi()
                            dismiss()
                        }
                        .create().show()
            } else {
                Utils.toast("请输入环境号")
            }
        } else if (R.id.cancel == v.id) {
            dismiss()
        } else if (R.id.clear == v.id) {
            // Clear empties the web value and turns off the native one in the same step, then
            // closes without asking.
            LocalStorage.getInstance().set(RENVALIO_ENV_META, "")
            clearNativeEnvi()
            Utils.toast("清除成功")
            dismiss()
        }
    }

    private fun clearNativeEnvi() {
        SpUtils.pre("wdd_generic").commitMode().put("native_alone_envi_enable", false)
        SpUtils.pre("wdd_generic").commitMode().put("native_alone_envi", "")
    }

    private fun savaNativeEnvi() {
        // Reads and trims the text box again, the same way onClick does, then writes the enable
        // flag and the value as two separate puts.
        val webEnvi = mEnviEt?.text.toString().trim { it <= ' ' }
        SpUtils.pre("wdd_generic").commitMode()
            .put("native_alone_envi_enable", true)
        SpUtils.pre("wdd_generic").commitMode().put(
            "native_alone_envi",
            webEnvi
        )
    }

    inner class Adapter : BaseAdapter() {
        override fun getCount(): Int {
            return ENVI_SIMPLE.size
        }

        override fun getItem(position: Int): Any {
            return ENVI_SIMPLE[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: Holder
            val view: View
            // Rows are reused: a new row caches its two TextViews in a Holder kept as the view's
            // tag, and a recycled row takes them back from that tag instead of looking them up
            // again.
            if (convertView == null) {
                holder = Holder()
                view = mInflater.inflate(R.layout.dialog_web_envi_item, null)
                holder.simpleTv = view.findViewById(R.id.envi_simple_tv)
                holder.projectTv = view.findViewById(R.id.project_tv)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as Holder
            }
            holder.simpleTv?.text = ENVI_SIMPLE[position]
            holder.simpleTv?.background = App.getAppContext().getDrawable(ENVI_PROJECT_COLOR[position])
            holder.simpleTv?.tag = position
            // Only the cell whose position equals selectPosition is marked selected; the click
            // handler's notifyDataSetChanged redraws the grid so the previous cell loses the mark.
            holder.simpleTv?.isSelected = position == selectPosition
            holder.projectTv?.text = ENVI_PROJECT_EXT[position]
            return view
        }

    }

    class Holder {
        var simpleTv: TextView? = null
        var projectTv: TextView? = null
    }

    companion object {
        private val ENVI_SIMPLE = arrayOf("C", "E", "J", "P", "S", "B", "PG", "T")
        private val ENVI_PROJECT_EXT = arrayOf("自定义", "EDU", "JAR", "PLATFORM", "SPARKLE", "BIZ", "PROGRAM", "TEST")
        private val ENVI_PROJECT_COLOR = intArrayOf(
            R.drawable.bg_web_envi_c,
            R.drawable.bg_web_envi_e,
            R.drawable.bg_web_envi_j,
            R.drawable.bg_web_envi_p,
            R.drawable.bg_web_envi_s,
            R.drawable.bg_web_envi_b,
            R.drawable.bg_web_envi_pg,
            R.drawable.bg_web_envi_t
        )

        const val RENVALIO_ENV_META = "RENVALIO_ENV_META"
    }
}
