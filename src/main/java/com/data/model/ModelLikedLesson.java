/*
 * Declares a ModelLesson field, but the parse step assigns nothing, so lesson and modelID keep
 * null.
 */
package com.data.model;

import org.json.JSONObject;

public class ModelLikedLesson extends ModelBase {

	public ModelLesson lesson;

	public ModelLikedLesson(JSONObject jsonObj) {
		if (jsonObj != null) {
			parseFromJsonObject(jsonObj);
		}

	}

	@Override
	public void parseFromJsonObject(JSONObject jsonObj) {
	}
}
