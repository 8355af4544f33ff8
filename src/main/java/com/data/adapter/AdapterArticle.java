/*
 * Pages through the article feed of one numeric category, letting RefreshAdapter drive refresh and
 * load-more while concrete subclasses still supply the row views.
 */
package com.data.adapter;

import android.app.Activity;

import com.data.model.ModelArticle;
import com.data.service.DataService;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public abstract class AdapterArticle extends RefreshAdapter<ModelArticle> {

	private int category;

	public AdapterArticle(Activity activity, int category) {
		super(activity);
		this.category = category;
	}

	@Override
	protected HttpPost createRequest(int page, String lastID) {
		// Only the page number and category are sent; the lastID cursor is ignored for this feed.
		return DataService.articleFeed(page, category);
	}

	@Override
	protected ModelArticle parseItem(JSONObject obj) {
		return new ModelArticle(obj);
	}
}
