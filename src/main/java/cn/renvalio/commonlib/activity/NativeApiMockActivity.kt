/*
 * Landscape screen that lists stored mock entries and switches native API mocking on or off. The
 * checkbox pushes the switch to App.setMockNativeApi and persists it under native_api_mock_state,
 * and its initial checked state is read back from the same preference. initData loads every
 * MockDataBase entry into mData and the adapter. setRpcDesc selects an entry into mTemMockModel
 * and shows its rpc, and Modify validates the edited text, writes it into that model, and updates
 * or inserts it by method. Add opens NativeApiEditActivity with request code 9999, and a RESULT_OK
 * reply reloads the list.
 */
package cn.renvalio.commonlib.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView

import cn.renvalio.commonlib.App
import cn.renvalio.commonlib.R
import cn.renvalio.commonlib.dialog.SimpleDialog
import cn.renvalio.commonlib.utils.DLog
import cn.renvalio.commonlib.utils.GsonUtil
import cn.renvalio.commonlib.utils.SpUtils
import cn.renvalio.commonlib.utils.Utils
import cn.renvalio.commonlib.utils.nativeapimock.MockAdapter
import cn.renvalio.commonlib.utils.nativeapimock.MockDataBaseManager
import cn.renvalio.commonlib.utils.nativeapimock.MockDataBase
import cn.renvalio.commonlib.utils.nativeapimock.MockUtil

import org.json.JSONException
import org.json.JSONObject

/**
 * RPC mock
 */
class NativeApiMockActivity : Activity(), View.OnClickListener {
    private val TAG = "NativeApiMockActivity"

    private var mRpcEt: EditText? = null
    /**
     * Handed to the adapter at construction; initData refills this same list in place rather than
     * replacing it.
     */
    private val mData: MutableList<MockDataBase.MockModel> = ArrayList()
    private var mAdapter: MockAdapter? = null
    /**
     * The entry last shown by setRpcDesc. It stays null until an entry is selected, and Modify
     * does nothing while it is null.
     */
    private var mTemMockModel: MockDataBase.MockModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_native_api_mock)
        initView()
        initData()
    }

    private fun initView() {
        val mockStateBox = findViewById<CheckBox>(R.id.api_state)
        val methodLv = findViewById<ListView>(R.id.method_lv)
        mRpcEt = findViewById<EditText>(R.id.rpc_text)

        val add = findViewById<Button>(R.id.add)
        val remove = findViewById<Button>(R.id.remove)
        val cancel = findViewById<Button>(R.id.cancel)
        val modify = findViewById<Button>(R.id.modify)
        add.setOnClickListener(this)
        remove.setOnClickListener(this)
        cancel.setOnClickListener(this)
        modify.setOnClickListener(this)

        mockStateBox.setOnCheckedChangeListener { v: CompoundButton?, isChecked: Boolean ->
            setMockNativeApiEnabled(
                isChecked
            )
        }
        mAdapter = MockAdapter(this, mData)
        methodLv.adapter = mAdapter
        mockStateBox.isChecked = mockNativeApiEnabled
    }

    fun setMockNativeApiEnabled(state: Boolean): Boolean {
        App.setMockNativeApi(state)
        SpUtils.pre("wdd_generic").commitMode().put("native_api_mock_state", state)
        return state
    }

    val mockNativeApiEnabled: Boolean
        get() = SpUtils.pre("wdd_generic").get("native_api_mock_state", false) as Boolean


    private fun initData() {
        val mockList = MockDataBaseManager.getInstance().allMockList

        // A null result leaves the entries already on screen untouched.
        if (mockList != null) {
            mData.clear()
            mData.addAll(mockList)
            DLog.i(TAG, GsonUtil.toJson(mockList))
            mAdapter!!.updateData(mockList)
        }
    }

    fun setRpcDesc(model: MockDataBase.MockModel) {
        mTemMockModel = model
        mRpcEt?.setText(MockUtil.format(model.rpc))
    }

    /**
     * The new state is written to the database immediately, matched by the model's method.
     */
    fun setItemState(model: MockDataBase.MockModel, isChecked: Boolean) {
        model.state = isChecked
        MockDataBaseManager.getInstance().updateMockByMethod(model)
    }

    fun removeMethod() {
        SimpleDialog.Builder(this)
            .setType(2)
            .setMessage(App.getAppContext().getString(R.string.verify_delete))
            .setPositiveButtonListener(App.getAppContext().getString(R.string.confirm)) { v: View? ->
                mAdapter?.let {
                    // Deletes the entry the adapter holds in choiceCache, then reloads the list.
                    val model = it.getChoiceCache()
                    MockDataBaseManager.getInstance().deleteMock(model)
                }
                // Reloads even when mAdapter is null, so the list reflects the database after a
                // delete.
                initData()
            }
            .create()
            .show()
    }

    private fun checkData(): Boolean {
        val mockRpc = mRpcEt!!.text.toString()
        if (TextUtils.isEmpty(mockRpc)) {
            return false
        }
        // Unlike the edit screen, the compacted string is what gets stored. Example: { "a": "x y"
        // } is saved as {"a":"xy"}, because spaces inside string values are removed too.
        val jsonString = mockRpc.replace("\n", "").replace(" ", "")
        try {
            JSONObject(jsonString)
            // Mutates the selected model in place before any database call, so the in-memory entry
            // changes even when Modify does not persist it.
            mTemMockModel?.rpc = jsonString
        } catch (e: JSONException) {
            DLog.e("tag", e.message)
            Utils.toast(App.getAppContext().getString(R.string.input_not_json))
            return false
        }
        return true
    }

    public override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.add) {
            startActivityForResult(
                Intent(
                    this@NativeApiMockActivity,
                    NativeApiEditActivity::class.java
                ), 9999
            )
        } else if (id == R.id.remove) {
            removeMethod()
        } else if (id == R.id.cancel) {
            this.finish()
        } else if (id == R.id.modify) {
            // checkData runs first and has already copied the rpc into mTemMockModel when it
            // passes.
            if (checkData() && mTemMockModel != null) {
                val list =
                    MockDataBaseManager.getInstance().getMockListByMethod(mTemMockModel!!.method)
                // Updates when entries for the method exist. Otherwise, for example after that
                // method was deleted, the model is inserted again. The list is not reloaded
                // afterward.
                if (list != null && !list.isEmpty()) {
                    MockDataBaseManager.getInstance().updateMockRpcByMethod(mTemMockModel)
                } else {
                    MockDataBaseManager.getInstance().insertIntoDataBase(mTemMockModel)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9999 matches the request code used for Add, and RESULT_OK comes only from a successful
        // save.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            initData()
        }
    }
}
