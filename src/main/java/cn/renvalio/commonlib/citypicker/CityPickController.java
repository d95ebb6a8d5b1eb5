/*
 * Connects a country ListView and a LetterSideBar found in the given root view. The constructor
 * wires their listeners, then asks CityManager for the list and sets the adapter through
 * Utils.runOnUiThread. Until the adapter exists, sidebar touches and list scrolls do nothing.
 * Afterwards, a sidebar touch scrolls the list to its group, scrolling highlights the group of the
 * top visible row, and a click reports the chosen dialing code to OnCityPickerListener.
 */
package cn.renvalio.commonlib.citypicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.login.R;

import java.util.List;

public class CityPickController implements LetterSideBar.OnTouchLetterListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private View mRootView;
    private ListView mCityListView;
    private LetterSideBar mLsSidebar;
    private OnCityPickerListener listener;
    private Context mContext;
    private OnListScrollListener scrollListener;
    private CityAdapter mAdapter;
    /**
     * Last tag sent to the sidebar, so the sidebar is only updated when the top group changes.
     */
    private String oldTag;

    public CityPickController(Context context, View view) {
        this.mRootView = view;
        this.mContext = context;
        initView();
        // With a filled cache, complete runs during construction. Otherwise it runs after the
        // request, and the adapter is still set through runOnUiThread.
        CityManager.getInstance().getCountryList(new CityManager.CountryListener() {
            @Override
            public void complete(List<CityBean> cities) {
                if (cities != null) {
                    Utils.runOnUiThread(() -> {
                        mAdapter = new CityAdapter(mContext, cities, mCityListView);
                        mCityListView.setAdapter(mAdapter);
                    });
                }
            }
        });

    }

    private void initView() {
        TextView tvMask = mRootView.findViewById(R.id.id_tv_mask);
        mLsSidebar = mRootView.findViewById(R.id.id_ls_sidebar);
        mCityListView = mRootView.findViewById(R.id.id_lv_citys);
        mCityListView.setOnScrollListener(this);
        mCityListView.setOnItemClickListener(this);
        mLsSidebar.setOverLayTextView(tvMask);
        mLsSidebar.setOnTouchLetterListener(this);
    }

    @Override
    public void onLetterSelected(String letter) {
        //滚动到响应的listView位置
        if (mAdapter != null) {
            // getPosition already adds the header count, so its result can go straight to
            // setSelection.
            int position = mAdapter.getPosition(letter);
            if (position != -1) {
                mCityListView.setSelection(position);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mAdapter != null) {
            // firstVisibleItem counts header views, and subtracting them gives the adapter row.
            // With one header at the top this gives -1, which getItem maps to row 0.
            CityBean city = mAdapter.getItem(firstVisibleItem - mCityListView.getHeaderViewsCount());
            // The hot tag is preferred, and setSelectedIndex matches by containment, so the hot
            // group selects the sidebar's first entry when the tag contains its label.
            String tag = !TextUtils.isEmpty(city.getHotTag())
                    ? city.getHotTag() : city.getFirstWord();
            if (!TextUtils.equals(tag, oldTag)) {
                mLsSidebar.setSelectedIndex(tag);
                oldTag = tag;
            }
        }

        if (scrollListener != null) {
            scrollListener.onScroll(getListScrollY());
        }
    }

    private int getListScrollY() {
        View firstChild = mCityListView.getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        int firstVisiblePosition = mCityListView.getFirstVisiblePosition();
        int top = firstChild.getTop();

        // Estimates the offset as if every row were as tall as the first visible child. At
        // position 5 with height 40 and top -12, it gives 12 + 200 = 212.
        return -top + firstVisiblePosition * firstChild.getHeight();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null && position >= mCityListView.getHeaderViewsCount()) {
            // Adapter positions exclude header views, so the header count is subtracted; a header
            // row picks nothing.
            CityBean city = mAdapter.getItem(position - mCityListView.getHeaderViewsCount());
            // Only the dialing code is reported, not the whole entry.
            listener.onSelectItem(city.getCountryCode());
        }

    }

    public void setOnCityPickerListener(OnCityPickerListener listener) {
        this.listener = listener;
    }

    public void setOnListScrollListener(OnListScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Each header shifts every list position. getPosition, onScroll and onItemClick all correct
     * for this with getHeaderViewsCount.
     */
    public void addListHeader() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.city_list_header, null, false);
        mCityListView.addHeaderView(headerView);
    }

    public ListView getCityList() {
        return mCityListView;
    }

    public interface OnCityPickerListener {
        void onSelectItem(int countryCode);
    }

    public interface OnListScrollListener {
        void onScroll(int offset);
    }
}
