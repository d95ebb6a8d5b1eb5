/*
 * Backs a list of mock models in which each row shows a model's method name and a checkbox for its
 * state. Checking or unchecking a box adds or removes the method name in choiceCache, writes the
 * state to the model and to the activity, then redraws the list. Tapping the name asks the
 * activity to show that model's description. updateData swaps in new rows.
 */
package cn.renvalio.commonlib.utils.nativeapimock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView

import cn.renvalio.commonlib.R
import cn.renvalio.commonlib.activity.NativeApiMockActivity

class MockAdapter(activity: NativeApiMockActivity, private var mData: MutableList<MockDataBase.MockModel>?) :
    BaseAdapter() {

    private val TAG = "MockAdapter"
    /**
     * Method names of rows checked through the checkbox listener; callers read it via
     * getChoiceCache.
     */
    private val choiceCache = ArrayList<String>()
    private val mInflater: LayoutInflater
    private val activity: NativeApiMockActivity
    private fun changeState(model: MockDataBase.MockModel, state: Boolean) {
        activity.setItemState(model, state)
    }

    init {
        mInflater = LayoutInflater.from(activity)
        this.activity = activity
    }

    /**
     * An existing list is refilled in place, so the caller's list object is kept (from a copy, so
     * the same list may be passed); a null list then throws.
     */
    fun updateData(list: MutableList<MockDataBase.MockModel>?) {
        if (mData != null) {
            val items = ArrayList(list!!)
            mData!!.clear()
            mData!!.addAll(items)
        } else {
            mData = list
        }
        notifyDataSetChanged()
    }

    fun getChoiceCache(): MutableList<String> {
        return choiceCache
    }

    override fun getCount(): Int {
        // With no list yet, the adapter shows zero rows.
        return if (mData != null) mData!!.size else 0
    }

    override fun getItem(position: Int): Any? {
        return mData?.get(position)
    }

    /**
     * Ids are just positions, so they are not stable across updateData.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: mInflater.inflate(R.layout.item_native_api_mock, parent, false).apply {
            tag = Holder().also { it.methodTv = findViewById(R.id.method_tv); it.stateBox = findViewById(R.id.state_box) }
        }
        val holder = view.tag as Holder
        val model = mData!![position]
        // Cleared first so restoring the checked state below does not fire a recycled view's
        // listener for the row it showed before.
        holder.stateBox!!.setOnCheckedChangeListener(null)
        if (choiceCache.contains(model.method)) {
            holder.stateBox!!.isChecked = true
        } else {
            holder.stateBox!!.isChecked = false
        }
        holder.methodTv!!.text = model.method
        holder.stateBox!!.tag = model
        holder.stateBox!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                choiceCache.add(model.method)
            } else {
                choiceCache.remove(model.method)
            }
            model.state = isChecked
            changeState(buttonView.tag as MockDataBase.MockModel, isChecked)
            notifyDataSetChanged()
        }
        // Set after the listener is attached, so if model.state differs from the cache-based value
        // the listener runs and updates choiceCache and the activity.
        holder.stateBox!!.isChecked = model.state
        holder.methodTv!!.setOnClickListener {
            activity.setRpcDesc(model)
        }
        return view
    }

    /**
     * Kept as the row's tag so a recycled row reuses its two child views without findViewById.
     */
    class Holder {
        var methodTv: TextView? = null
        var stateBox: CheckBox? = null
    }


}
