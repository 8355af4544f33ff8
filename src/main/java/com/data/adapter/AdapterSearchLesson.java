/*
 * Pages lesson search results for the public searchKey, sending the key, the last loaded item's ID
 * and the page number.
 */
package com.data.adapter;

import android.app.Activity;

import com.data.model.ModelLesson;
import com.data.service.DataService;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public abstract class AdapterSearchLesson extends RefreshAdapter<ModelLesson> {

	public String searchKey;

	public AdapterSearchLesson(Activity activity) {
		super(activity);
	}

	@Override
	protected HttpPost createRequest(int page, String lastID) {
		// searchKey is read when each request is built, so set it before triggerRefresh; later
		// load-more calls use whatever value it holds then.
		return DataService.searchLesson(searchKey, lastID, page);
	}

	@Override
	protected ModelLesson parseItem(JSONObject obj) {
		return new ModelLesson(obj);
	}
}
