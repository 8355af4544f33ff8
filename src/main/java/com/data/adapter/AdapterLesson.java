/*
 * Pages through lessons of one string category, sending the page number and the last loaded item's
 * ID so the server can continue after it.
 */
package com.data.adapter;

import android.app.Activity;

import com.data.model.ModelLesson;
import com.data.service.DataService;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public abstract class AdapterLesson extends RefreshAdapter<ModelLesson> {

	private String category;

	public AdapterLesson(Activity activity, String category) {
		super(activity);
		this.category = category;
	}

	@Override
	protected HttpPost createRequest(int page, String lastID) {
		// lastID is null on refresh, because triggerRefresh passes null.
		return DataService.lessonFeed(page, lastID, category);
	}

	@Override
	protected ModelLesson parseItem(JSONObject obj) {
		return new ModelLesson(obj);
	}
}
