/*
 * Pages article search results for the public searchKey, which the caller sets before triggering a
 * refresh.
 */
package com.data.adapter;

import android.app.Activity;

import com.data.model.ModelArticle;
import com.data.service.DataService;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public abstract class AdapterSearchArticle extends RefreshAdapter<ModelArticle> {

	public String searchKey;

	public AdapterSearchArticle(Activity activity) {
		super(activity);
	}

	@Override
	protected HttpPost createRequest(int page, String lastID) {
		// searchKey is read when each request is built, so changing it and calling triggerRefresh
		// starts a new search; it is null if never set.
		return DataService.searchBestArticle(searchKey, lastID, page);
	}

	@Override
	protected ModelArticle parseItem(JSONObject obj) {
		return new ModelArticle(obj);
	}
}
