/*
 * Parses one lesson summary JSON object, formatting its price as a whole-number string; a null
 * object leaves all fields unset.
 */
package com.data.model;

import com.data.service.JSONUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class ModelLesson extends ModelBase {

	public String title;
	public String price;
	public String url;
	public String thumbnail;
	public int join;

	public ModelLesson(JSONObject jsonObj) {
		if (jsonObj != null) {
			parseFromJsonObject(jsonObj);
		}
	}

	@Override
	public void parseFromJsonObject(JSONObject jsonObj) {
		// Pattern "###" prints no fraction digits and rounds half-even, so 99.6 becomes "100" and
		// 12.5 becomes "12".
		DecimalFormat df = new DecimalFormat("###");
		modelID = JSONUtil.getString(jsonObj, "activityid");
		title = JSONUtil.getString(jsonObj, "title");
		join = JSONUtil.getIntFromString(jsonObj, "join");
		price = df.format(JSONUtil.getFloatFromString(jsonObj, "price"));
		thumbnail = JSONUtil.getString(jsonObj, "thumbnail");
		url = JSONUtil.getString(jsonObj, "url");
	}
}
