/*
 * Loads live entries for one email address, continuing from the last loaded item's ID.
 */
package com.data.adapter;

import android.app.Activity;

import com.data.model.ModelLive;
import com.data.service.DataService;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public abstract class AdapterLive extends RefreshAdapter<ModelLive> {

	private String email;

	public AdapterLive(Activity activity, String email) {
		super(activity);
		this.email = email;
	}

	@Override
	protected HttpPost createRequest(int page, String lastID) {
		// The page number is not sent; load-more depends only on lastID, which is null on refresh.
		return DataService.myLive(email, lastID);
	}

	@Override
	protected ModelLive parseItem(JSONObject obj) {
		return new ModelLive(obj);
	}
}
