/*
 * Parses one lesson's detail JSON, turning epoch-second times into a formatted date range and a
 * day countdown, prices into two-decimal strings, and the nested partner, city and first teacher
 * objects into plain strings. The constructor parses only a non-null object.
 */
package com.data.model;

import com.data.service.JSONUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ModelLessonDetail extends ModelBase {
	public String title;
	public String priceNow;
	public String priceOld;
	public String partnerName;
	public String cityName;
	public String directorName;
	public String directorSummary;
	public String time;
	public String timeLeft;
	public List<String> images;
	public boolean liked;
	public String detailHTML;
	public String url;

	public ModelLessonDetail(JSONObject jsonObj) {
		if (jsonObj != null) {
			parseFromJsonObject(jsonObj);

		}
	}

	@Override
	protected void parseFromJsonObject(JSONObject jsonObj) {
		// Pattern "###0.00" always prints two decimals and at least one integer digit, so 12.5
		// gives "12.50" and 0.3 gives "0.30".
		DecimalFormat df = new DecimalFormat("###0.00");
		modelID = JSONUtil.getString(jsonObj, "teamid");
		title = JSONUtil.getString(jsonObj, "title");
		priceNow = df.format(JSONUtil.getFloatFromString(jsonObj, "market_price"));
		priceOld = df.format(JSONUtil.getFloatFromString(jsonObj, "team_price"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月dd日");
		String startTime = JSONUtil.getString(jsonObj, "kc_begin_time");
		// Times are seconds since the epoch, hence the multiplication by 1000 for Date; a
		// non-numeric value makes Long.parseLong throw, and nothing here catches it.
		startTime = format.format(new Date(Long.parseLong(startTime) * 1000));
		String endTime = JSONUtil.getString(jsonObj, "kc_end_time");
		endTime = format.format(new Date(Long.parseLong(endTime) * 1000));
		
		time = startTime + " - " +  endTime;
		
		// Milliseconds until the end time: more than one day left rounds up to whole days, e.g. 36
		// hours gives ceil(1.5) = 2, while one day or less, or a past end, gives an empty string.
		long mScondsLeft =Long.parseLong( JSONUtil.getString(jsonObj, "kc_end_time"))*1000 - System.currentTimeMillis();
		if(mScondsLeft > 24*60*60*1000){
			int leftDays = (int)Math.ceil(mScondsLeft * 1.0 / (24*60*60*1000));
			timeLeft = leftDays + "天";
		}else{
			timeLeft = "";
		}
		partnerName = JSONUtil.getString(JSONUtil.getJSONObject(jsonObj, "partner"), "title");
		cityName = JSONUtil.getString(JSONUtil.getJSONObject(jsonObj, "city"), "title");
		// 取第一个老师
		JSONObject teacher = JSONUtil.getFirstObjFromArray(jsonObj, "teacher");
		directorName = JSONUtil.getString(teacher, "title");
		directorSummary = JSONUtil.getString(teacher, "info");
		images = new ArrayList<String>();
		String image = JSONUtil.getString(jsonObj, "image");
		if (image != null)
			images.add(image);
		liked = JSONUtil.getBoolFromJSON(jsonObj, "liked");
		detailHTML = JSONUtil.getString(jsonObj, "detail");
		url = JSONUtil.getString(jsonObj, "url");
	}

}
