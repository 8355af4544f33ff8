/*
 * Parses one live-session order JSON object into title, image, payment text, video state and video
 * link; a null object is skipped.
 */
package com.data.model;

import com.data.service.JSONUtil;

import org.json.JSONObject;

public class ModelLive extends ModelBase {

	public String title;
	public String image;
	public String payStatus;
	public String liveStatus;
	public String videoUrl;


	public ModelLive(JSONObject obj) {
		if(obj != null){
			parseFromJsonObject(obj);
		}
	}
	

	/**
	 * Only the exact raw value "pay" maps to "已支付"; anything else, including null, maps to "未支付".
	 */
	private String getPayStatusFromRawString(String raw){
		return "pay".equals(raw)?"已支付":"未支付";
	}

	


	@Override
	protected void parseFromJsonObject(JSONObject jsonObj) {
		modelID = JSONUtil.getString(jsonObj, "orderid");
		title = JSONUtil.getString(jsonObj, "title");
		image = JSONUtil.getString(jsonObj, "image");
		payStatus = getPayStatusFromRawString(JSONUtil.getString(jsonObj, "state"));
		liveStatus = JSONUtil.getString(jsonObj, "videostate");
		videoUrl = JSONUtil.getString(jsonObj, "videourl");
	}

}
