/*
 * Landscape form that creates a native API mock entry from a method name and a JSON-RPC message
 * body. When focus leaves the method field, existing entries for that method are looked up, and a
 * dialog offers to load the first one's rpc. OK runs checkData, which rejects empty input, refuses
 * a method that already exists, and requires the message to parse as a JSONObject. Only after
 * those checks is a new model inserted and RESULT_OK returned to the caller, which reloads its
 * list on that result.
 */
package cn.renvalio.commonlib.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText

import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.R
import cn.renvalio.commonlib.dialog.SimpleDialog
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.commonlib.utils.nativeapimock.MockDataBaseManager
import cn.renvalio.commonlib.utils.nativeapimock.MockDataBase
import cn.renvalio.commonlib.utils.nativeapimock.MockUtil

import org.json.JSONException
import org.json.JSONObject

class NativeApiEditActivity : Activity(), View.OnClickListener {
    private var mRpcMethodEt: EditText? = null
    private var mRpcMessageEt: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_native_api_edit)
        initView()
    }

    private fun initView() {
        mRpcMethodEt = findViewById<EditText>(R.id.rpc_method)
        mRpcMessageEt = findViewById<EditText>(R.id.rpc_message)

        val cancel = findViewById<Button>(R.id.cancel)
        val ok = findViewById<Button>(R.id.ok)
        val format = findViewById<Button>(R.id.format)
        cancel.setOnClickListener(this)
        ok.setOnClickListener(this)
        format.setOnClickListener(this)

        // Seeds the message field with a formatted JSON-RPC template so the user edits a skeleton.
        mRpcMessageEt?.setText(MockUtil.format("{\"jsonrpc\":\"2.0\",\"\":{\"\":\"\"}}"))
        mRpcMethodEt?.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                val text = mRpcMethodEt?.text.toString()
                if (!TextUtils.isEmpty(text)) {
                    val list = MockDataBaseManager.getInstance().getMockListByMethod(text)
                    // Only the first matching entry is offered for loading, even when several
                    // share the method.
                    if (list != null && !list.isEmpty()) {
                        SimpleDialog.Builder(this)
                            .setMessage(getString(R.string.have_same_methed_show))
                            .setTitle(App.getAppContext().getString(R.string.hint))
                            .setNegativeButtonListener(App.getAppContext().getString(R.string.cancle_show)) { _ -> }
                            .setPositiveButtonListener(App.getAppContext().getString(R.string.verify_show)) { _ ->
                                val mockModel = list[0]
                                if (mockModel != null) {
                                    mRpcMessageEt?.setText(MockUtil.format(mockModel.rpc))
                                }
                            }
                            .create()
                            .show()
                    }
                }
            }
        }
    }


    private fun checkData(): Boolean {
        // The !! relies on initView having already run from onCreate.
        val method = mRpcMethodEt!!.text.toString()
        val rpc = mRpcMessageEt!!.text.toString()
        if (TextUtils.isEmpty(method)) {
            Utils.toast(App.getAppContext().getString(R.string.input_method))
            return false
        }
        if (TextUtils.isEmpty(rpc)) {
            Utils.toast(App.getAppContext().getString(R.string.input_rpc))
            return false
        }
        if (!TextUtils.isEmpty(method)) {
            val list = MockDataBaseManager.getInstance().getMockListByMethod(method)
            // An existing method blocks saving. The dialog can only load that method's rpc into
            // the field, so the user must choose another method name before OK succeeds.
            if (list != null && !list.isEmpty()) {
                SimpleDialog.Builder(this)
                    .setMessage(App.getAppContext().getString(R.string.have_same_methed_cover))
                    .setType(1)
                    .setTitle(App.getAppContext().getString(R.string.hint))
                    .setPositiveButtonListener(App.getAppContext().getString(R.string.verify_cover)) { _ ->
                        val mockModel = list[0]
                        if (mockModel != null)
                            mRpcMessageEt!!.setText(MockUtil.format(mockModel.rpc))
                    }
                    .create()
                    .show()
                // Returns false right away; the dialog's button runs later and never triggers the
                // save.
                return false
            } else {
                // Newlines and every space are removed only for validation. Example: the text {
                // "a": 1 } is checked as {"a":1}, while the save step stores the trimmed original
                // text with its inner spacing kept.
                val jsonString = mRpcMessageEt!!.text.toString().replace("\n", "").replace(" ", "")
                try {
                    JSONObject(jsonString)
                } catch (e: JSONException) {
                    DLog.e("tag", e.message)
                    Utils.toast(App.getAppContext().getString(R.string.input_not_json))
                    return false
                }
            }
            return true
        } else {
            return false
        }
    }

    public override fun onClick(v: View) {
        if (v.id == R.id.cancel) {
            this.finish()
        } else if (v.id == R.id.format) {
            val json = mRpcMessageEt!!.text.toString()
            // Trims leading and trailing characters up to the space code, which covers spaces and
            // control characters.
            val result = json.trim { it <= ' ' }
            if (!TextUtils.isEmpty(result)) {
                mRpcMessageEt!!.setText(MockUtil.format(result))
            }
        } else if (v.id == R.id.ok) {
            if (this.checkData()) {
                val mockModel = MockDataBase.MockModel()
                mockModel.method = mRpcMethodEt!!.text.toString().trim { it <= ' ' }
                mockModel.rpc = mRpcMessageEt!!.text.toString().trim { it <= ' ' }
                // New entries start with state false, so they stay inactive until enabled in the
                // list screen.
                mockModel.state = false
                MockDataBaseManager.getInstance().insertIntoDataBase(mockModel)
                // NativeApiMockActivity checks for RESULT_OK on request 9999 and reloads its list
                // when it arrives.
                setResult(RESULT_OK)
                this.finish()
            }
        }
    }
}
