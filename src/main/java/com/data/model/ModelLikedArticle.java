/*
 * Wraps a favourite record: its own id is "favid", and the nested "forum" object becomes a
 * ModelArticle, which stays empty if that object is null.
 */
package com.data.model;

import com.data.service.JSONUtil;

import org.json.JSONObject;

public class ModelLikedArticle extends ModelBase {

	public ModelArticle article;

	public ModelLikedArticle(JSONObject jsonObj) {
		if (jsonObj != null) {
			parseFromJsonObject(jsonObj);
		}

	}

	@Override
	public void parseFromJsonObject(JSONObject jsonObj) {
		modelID = JSONUtil.getString(jsonObj, "favid");
		article = new ModelArticle(JSONUtil.getJSONObject(jsonObj, "forum"));
	}
}
