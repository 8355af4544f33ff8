/*
 * Base list adapter over a public list of directors that callers fill; it supplies count, item
 * lookup and position ids while subclasses build the row views.
 */
package com.data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.data.model.ModelDirector;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterDirector extends BaseAdapter {

	public List<ModelDirector> dataList = new ArrayList<ModelDirector>();
	public LayoutInflater mInflater;
	public Activity ac;

	public AdapterDirector(Activity ac) {
		this.ac = ac;
		this.mInflater = LayoutInflater.from(ac);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when rows are inserted or reordered.
		return position;
	}
}
