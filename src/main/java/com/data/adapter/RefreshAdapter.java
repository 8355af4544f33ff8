/*
 * Generic list adapter that loads rows from the server in pages: triggerRefresh and startLoadMore
 * build a request through the subclass's createRequest and hand it to DataRequest with this
 * adapter as callback. onRequestSucceed parses the "data" array through parseItem, then replaces
 * or appends to dataList, updates page and hasMore, and notifies the view. The page counter moves
 * only after a successful load, so a failed load-more asks for the same page next time. Subclasses
 * still supply getView.
 */
package com.data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.data.model.ModelBase;
import com.data.service.DataRequest;
import com.data.service.JSONUtil;
import com.melvitix.common.CommonFunc;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下拉刷新列表的基础Adapter：刷新取第一页替换列表，加载更多取下一页追加
 */
public abstract class RefreshAdapter<T extends ModelBase> extends BaseAdapter implements DataRequest.onDataRequestCallBack {

	public List<T> dataList = new ArrayList<T>();
	/**
	 * Set on every successful load: true if that load returned at least one item, false for an
	 * empty array.
	 */
	public boolean hasMore = false;
	protected Activity activity;
	protected LayoutInflater mInflater;
	/**
	 * Number of the last page loaded; 1 after a refresh, so load-more asks for page + 1.
	 */
	private int page = 1;

	public RefreshAdapter(Activity activity) {
		this.activity = activity;
		this.mInflater = LayoutInflater.from(activity);
	}

	/** 第page页（lastID为已加载的最后一条，刷新时为null）的请求 */
	protected abstract HttpPost createRequest(int page, String lastID);

	protected abstract T parseItem(JSONObject obj);

	public void triggerRefresh() {
		new DataRequest().startLoadRequest(this, true, createRequest(1, null));
	}

	public void startLoadMore() {
		// The cursor is the modelID of the last row currently held, or null when nothing is
		// loaded.
		String lastID = dataList.isEmpty() ? null : dataList.get(dataList.size() - 1).modelID;
		// page is advanced only in onRequestSucceed, after the response arrives.
		new DataRequest().startLoadRequest(this, false, createRequest(page + 1, lastID));
	}

	@Override
	public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
		List<T> items = new ArrayList<T>();
		JSONArray rawArray = JSONUtil.getJSONArray(obj, "data");
		try {
			// A missing data array yields no items; a JSONException stops parsing at the failing
			// element but keeps the items already parsed.
			for (int i = 0; rawArray != null && i < rawArray.length(); i++) {
				items.add(parseItem(rawArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (isRefresh) {
			dataList.clear();
			// E.g. after loading pages 1 to 3 (page is 3), a refresh resets page to 1, so the next
			// load-more asks for page 2.
			page = 1;
		} else {
			page++;
		}
		dataList.addAll(items);
		// An empty page, or one whose first element fails to parse, marks the end of the list.
		hasMore = items.size() > 0;
		notifyDataSetChanged();
	}

	@Override
	public void onRequestFailed(boolean isRefresh, int httpCode, int errorCode, String error_description) {
		// A failure leaves dataList, page and hasMore unchanged and only shows the server's
		// message.
		CommonFunc.showToast(activity, error_description);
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
		return position;
	}
}
