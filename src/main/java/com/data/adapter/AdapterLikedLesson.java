/*
 * Pages through lessons liked by the user with the given email, parsing each row as a ModelLesson
 * just as the lesson feed does.
 */
package com.data.adapter;

import android.app.Activity;

import com.data.model.ModelLesson;
import com.data.service.DataService;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public abstract class AdapterLikedLesson extends RefreshAdapter<ModelLesson> {

	private String email;

	public AdapterLikedLesson(Activity activity, String email) {
		super(activity);
		this.email = email;
	}

	@Override
	protected HttpPost createRequest(int page, String lastID) {
		// Argument order differs from lessonFeed: email and lastID come before the page.
		return DataService.myLikedLesson(email, lastID, page);
	}

	@Override
	protected ModelLesson parseItem(JSONObject obj) {
		return new ModelLesson(obj);
	}
}
