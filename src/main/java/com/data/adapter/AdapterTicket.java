/*
 * Loads tickets for one email address, continuing from the last loaded item's ID rather than by
 * page.
 */
package com.data.adapter;

import android.app.Activity;

import com.data.model.ModelTicket;
import com.data.service.DataService;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public abstract class AdapterTicket extends RefreshAdapter<ModelTicket> {

	private String email;

	public AdapterTicket(Activity activity, String email) {
		super(activity);
		this.email = email;
	}

	@Override
	protected HttpPost createRequest(int page, String lastID) {
		// The page argument is unused here; on refresh lastID is null.
		return DataService.myTicket(email, lastID);
	}

	@Override
	protected ModelTicket parseItem(JSONObject obj) {
		return new ModelTicket(obj);
	}
}
