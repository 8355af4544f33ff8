/*
 * Parses one private-message JSON object into sender id, recipient name and id, time string,
 * summary and message text, with "plid" as the model id and "pmid" kept separately. A null object
 * is skipped.
 */
package com.data.model;

import com.data.service.JSONUtil;

import org.json.JSONObject;

public class ModelMessage extends ModelBase {

	public String fromid;
	public String time;
	public String toName;
	public String lastsummary;
	public String pmid;
	public String message;
	public boolean isFromMe;
	public String toUID;
	public String image;
	public String title;

	public ModelMessage(JSONObject jsonObj) {
		if (jsonObj != null)
			parseFromJsonObject(jsonObj);
	}

	@Override
	protected void parseFromJsonObject(JSONObject jsonObj) {
		modelID = JSONUtil.getString(jsonObj, "plid");
		image = JSONUtil.getString(jsonObj, "image");
		fromid = JSONUtil.getString(jsonObj, "authorid");
		toName = JSONUtil.getString(jsonObj, "tousername");
		toUID = JSONUtil.getString(jsonObj, "touid");
		// time keeps the raw "dateline" string; no date parsing happens here.
		time = JSONUtil.getString(jsonObj, "dateline");
		lastsummary = JSONUtil.getString(jsonObj, "lastsummary");
		pmid = JSONUtil.getString(jsonObj, "pmid");
		message = JSONUtil.getString(jsonObj, "message");
	}

}
