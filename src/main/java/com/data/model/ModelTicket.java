/*
 * Parses one order JSON object into a ticket with title, summary, image, lesson id, pay link,
 * quantity and amount, plus a display status and a matching paid flag.
 */
package com.data.model;

import com.data.service.JSONUtil;

import org.json.JSONObject;

public class ModelTicket extends ModelBase {

	public float payammount;
	public String content;
	public String thumbnail;
	public String title;
	public String status;
	public boolean isPayed;
	public String lessonID;
	public String payurl;
	public int numbers;

	public ModelTicket(JSONObject obj) {
		if(obj != null){
			parseFromJsonObject(obj);
		}
	}
	
	private String getPayStatus(String raw){
		return "pay".equals(raw)?"已支付":"未支付";
	}

	@Override
	protected void parseFromJsonObject(JSONObject jsonObj) {
		modelID = JSONUtil.getString(jsonObj, "orderid");
		title = JSONUtil.getString(jsonObj, "title");
		content = JSONUtil.getString(jsonObj, "summary");
		// isPayed is derived from the display text, so it is true only when the raw "state" is
		// exactly "pay"; changing the label in getPayStatus without changing the check below would
		// break it.
		status = getPayStatus(JSONUtil.getString(jsonObj, "state"));
		isPayed = ("已支付".equals(status));
		numbers = JSONUtil.getIntFromString(jsonObj, "numbers");
		payammount = JSONUtil.getFloatFromString(jsonObj, "payammount");
		thumbnail = JSONUtil.getString(jsonObj, "image");
		lessonID = JSONUtil.getString(jsonObj, "teamid");
		payurl = JSONUtil.getString(jsonObj, "payurl");
	}

}
