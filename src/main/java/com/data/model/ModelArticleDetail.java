/*
 * Holds one article's detail view, parsed from a JSON object in the constructor; a null object
 * leaves the strings null, liked false and commentNum 0.
 */
package com.data.model;

import com.data.service.JSONUtil;

import org.json.JSONObject;

public class ModelArticleDetail extends ModelBase {
	public String title;
	public String url;
	public boolean liked;
	public String likedID;
	public int commentNum;
	public String content;

	public ModelArticleDetail(JSONObject jsonObj) {
		if (jsonObj != null)
			parseFromJsonObject(jsonObj);
	}

	@Override
	protected void parseFromJsonObject(JSONObject jsonObj) {
		modelID = JSONUtil.getString(jsonObj, "aid");
		title = JSONUtil.getString(jsonObj, "title");
		commentNum = JSONUtil.getIntFromString(jsonObj, "comment");
		// liked and likedID are read independently from "liked" and "likedid"; nothing here ties
		// one to the other.
		liked = JSONUtil.getBoolFromJSON(jsonObj, "liked");
		likedID = JSONUtil.getString(jsonObj, "likedid");
		content = JSONUtil.getString(jsonObj, "content");
		url = JSONUtil.getString(jsonObj, "url");
	}

}
