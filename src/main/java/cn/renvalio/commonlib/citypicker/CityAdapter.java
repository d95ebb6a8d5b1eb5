/*
 * Lists countries under section headers that appear above the first row of each group. The
 * constructor sorts the given list by first word, puts copies of the hot entries in a leading
 * group, and records in mLetterPos the row where each group starts. getView shows a header only on
 * those starting rows. getPosition maps a sidebar label back to a row so the list can scroll to
 * it.
 */
package cn.renvalio.commonlib.citypicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.renvalio.login.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CityAdapter extends BaseAdapter {

    private List<CityBean> mCities;
    private Context mContext;
    /**
     * Keys are the first entry of each group and values are that entry's row in mCities. Insertion
     * order puts the hot group first, so getPosition checks it first. CityBean defines no equals
     * or hashCode, so lookups match by object identity.
     */
    private HashMap<CityBean, Integer> mLetterPos = new LinkedHashMap<>();
    private ListView mListView;

    public CityAdapter(Context context, List<CityBean> cities, ListView lv) {
        mContext = context;
        mListView = lv;
        // Sorts the caller's list in place. Every entry needs a non-null first word.
        Collections.sort(cities, (cityA, cityB) -> cityA.getFirstWord().compareTo(cityB.getFirstWord()));
        if (mCities == null) {
            mCities = new ArrayList<>();
        }
        mCities.addAll(cities);

        //添加热门城市分类
        List<CityBean> hotCities = new ArrayList<>();
        mLetterPos.clear();
        for (CityBean city : cities) {
            if (city.getHot() == 1) {
                // Hot rows are copies, so the hot group's key is the copy while the original entry
                // stays in its letter group. The copy constructor gives the copy a hot tag.
                CityBean hotCity = new CityBean(city);
                hotCities.add(hotCity);
                if (hotCities.size() == 1) {//热门城市分类位置
                    mLetterPos.put(hotCity, 0);
                }
            }
        }
        // Requires a non-empty list. The first letter group starts right after the hot rows; with
        // 3 hot entries it starts at row 3.
        mLetterPos.put(cities.get(0), hotCities.size());
        for (int i = 1; i < cities.size(); i++) {
            CityBean preCity = cities.get(i - 1);
            CityBean city = cities.get(i);
            if (!TextUtils.equals(preCity.getFirstWord(), city.getFirstWord())) {
                // Example: sorted words A, A, B with 2 hot entries puts group B at 2 + 2 = 4.
                mLetterPos.put(city, hotCities.size() + i);
            }
        }
        // The hot copies go in front only after the offsets are computed, which is why each letter
        // offset adds hotCities.size().
        mCities.addAll(0, hotCities);
    }

    @Override
    public int getCount() {
        return mCities.size();
    }

    @Override
    public CityBean getItem(int position) {
        // Position -1 is mapped to row 0. Any other out-of-range position still throws from the
        // list.
        position = position == -1 ? 0 : position;
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
            holder.mTvCity = convertView.findViewById(R.id.id_tv_city_name);
            holder.mTvLetter = convertView.findViewById(R.id.id_tv_letter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CityBean city = mCities.get(position);
        if (mLetterPos.containsKey(city)) {
            holder.mTvLetter.setVisibility(View.VISIBLE);
            String word = city.getFirstWord();
            // The hot tag wins over the letter, so the hot group's header shows the tag text.
            if (!TextUtils.isEmpty(city.getHotTag())) {
                holder.mTvLetter.setText(city.getHotTag());
            } else if (!TextUtils.isEmpty(word)) {
                holder.mTvLetter.setText(word.toUpperCase());
            }
        } else {
            holder.mTvLetter.setVisibility(View.GONE);
        }
        holder.mTvCity.setText(city.getCountryName());

        return convertView;
    }

    /**
     * Returns the list row for a sidebar label, including header views, or -1. A hot entry matches
     * when its tag contains the label. A letter group matches only when its first word equals the
     * label exactly, so case must agree.
     */
    public int getPosition(String word) {
        for (CityBean city : mLetterPos.keySet()) {
            if (city.getHotTag() != null) {
                if (city.getHotTag().contains(word)) {
                    return mLetterPos.get(city) + mListView.getHeaderViewsCount();
                }
            } else {
                if (TextUtils.equals(city.getFirstWord(), word)) {
                    return mLetterPos.get(city) + mListView.getHeaderViewsCount();
                }
            }
        }
        return -1;
    }

    private class ViewHolder {
        private TextView mTvCity;
        private TextView mTvLetter;
    }
}
