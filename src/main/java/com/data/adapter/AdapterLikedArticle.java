/*
 * Pages through the liked-article list by page number alone, parsing each row as a
 * ModelLikedArticle; the lastID cursor from RefreshAdapter is not sent, and no user identifier is
 * passed either.
 */
package com.data.adapter;

import android.app.Activity;

import com.data.model.ModelLikedArticle;
import com.data.service.DataService;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public abstract class AdapterLikedArticle extends RefreshAdapter<ModelLikedArticle> {

	public AdapterLikedArticle(Activity activity) {
		super(activity);
	}

	@Override
	protected HttpPost createRequest(int page, String lastID) {
		return DataService.myLikedArticle(page);
	}

	@Override
	protected ModelLikedArticle parseItem(JSONObject obj) {
		return new ModelLikedArticle(obj);
	}
}
