/*
 * Holds a list entry for one teacher: id, name and image come from JSON, while alpha is passed in
 * by the caller.
 */
package com.data.model;

import com.data.service.JSONUtil;

import org.json.JSONObject;

public class ModelDirector extends ModelBase {

	public String name;
	public String image;
	public String alpha;

	public ModelDirector(JSONObject owner, String alpha) {
		this.alpha = alpha;
		// alpha is set before parsing and is not touched by it, and there is no null check on the
		// object.
		parseFromJsonObject(owner);
	}

	@Override
	protected void parseFromJsonObject(JSONObject obj) {
		modelID = JSONUtil.getString(obj, "teacherid");
		name = JSONUtil.getString(obj, "name");
		image = JSONUtil.getString(obj, "image");
	}

}
