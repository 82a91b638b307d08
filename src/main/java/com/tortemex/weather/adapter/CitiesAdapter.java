/*
 * Supplies rows for a city list. One constructor flattens a map of pinyin initials to cities in
 * a–z order and records the list position where each letter group begins; the other constructor
 * uses a list as given. getView reuses row views through ViewHolder and shows an uppercase initial
 * only on the first row of each group.
 */
package com.tortemex.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortemex.weather.R;
import com.tortemex.weather.entity.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitiesAdapter extends BaseAdapter {
	private Context mContext;
	private List<City> mList;
	private Map<String, List<City>> mMap;
	// list position of the first city of each pinyin initial -> that initial
	private Map<Integer, String> mPinyinHeadMap;

	public CitiesAdapter(Map<String, List<City>> data, Context context) {
		this.mMap = data;
		this.mContext = context;

		this.mPinyinHeadMap = new HashMap<Integer, String>();
		this.mList = new ArrayList<City>();

		// Only single lowercase letter keys are read, and any other key is ignored. For example,
		// with 3 "a" cities, no "b" and 2 "c", the rows are 0–2 for a and 3–4 for c, and the heads
		// are {0:"a", 3:"c"}.
		for (char c = 'a'; c <= 'z'; c++) { 
			List<City> tmp = mMap.get(c + "");
			if (tmp != null) {
				mList.addAll(tmp);
			}
			// Position 0 is always labelled "a"; if there are no "a" cities, the next present
			// letter also computes position 0 and overwrites that label.
			if (c == 'a') {
				mPinyinHeadMap.put(0, c + "");
			} else if (tmp != null) {
				mPinyinHeadMap.put(mList.size() - tmp.size(), c + "");
			}
		}
	}

	/**
	 * mPinyinHeadMap stays null here, so getView shows no initials.
	 */
	public CitiesAdapter(List<City> data, Context context) {
		this.mContext = context;
		this.mList = data;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public City getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public TextView cityName;
		public TextView itemTag;
		public TextView pinyinTag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.city_list_item, null);

			holder = new ViewHolder();
			holder.cityName = (TextView) convertView
					.findViewById(R.id.mCityName);
			holder.pinyinTag = (TextView) convertView
					.findViewById(R.id.mPinyinTag);
			holder.itemTag = (TextView) convertView.findViewById(R.id.mItemTag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String pinyinTag = null;
		if (mPinyinHeadMap != null) {
			pinyinTag = mPinyinHeadMap.get(position);
		}

		if (pinyinTag != null) {
			holder.pinyinTag.setText(pinyinTag.toUpperCase());
		} else {
			// A reused row may still carry an initial from its previous position, so it is
			// cleared.
			holder.pinyinTag.setText("");
		}

		holder.cityName.setText(mList.get(position).getCityName());
		// The item tag shows the city code.
		holder.itemTag.setText(mList.get(position).getCityCode());

		return convertView;
	}
}
