/*
 * Builds one comment from a JSON object, copying its id, article id, author details, time string
 * and message text into public fields.
 */
package com.data.model;

import com.data.service.JSONUtil;

import org.json.JSONObject;

public class ModelComment extends ModelBase {
	public String articleID;
	public String userID;
	public String timeStr;
	public String content;
	public String userName;
	public String userImageURL;

	/**
	 * Unlike most models here, there is no null check, so a null object goes straight to the
	 * JSONUtil reads.
	 */
	public ModelComment(JSONObject jsonObj) {
		parseFromJsonObject(jsonObj);
	}

	@Override
	protected void parseFromJsonObject(JSONObject jsonObj) {
		modelID = JSONUtil.getString(jsonObj, "cid");
		articleID = JSONUtil.getString(jsonObj, "id");
		userID = JSONUtil.getString(jsonObj, "uid");
		userName = JSONUtil.getString(jsonObj, "username");
		userImageURL = JSONUtil.getString(jsonObj, "userimg");
		timeStr = JSONUtil.getString(jsonObj, "dateline");
		content = JSONUtil.getString(jsonObj, "message");
	}
}
