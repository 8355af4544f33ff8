/*
 * Parses one coupon JSON object into its id, name, face value, validity text and expiry flag; a
 * null object is skipped.
 */
package com.data.model;

import com.data.service.JSONUtil;

import org.json.JSONObject;

public class ModelCoupon extends ModelBase {

	public float amount;
	public String title;
	public String expire;
	public int willExpire;

	public ModelCoupon(JSONObject obj) {
		if(obj != null){
			parseFromJsonObject(obj);
		}
	}

	@Override
	protected void parseFromJsonObject(JSONObject jsonObj) {
		modelID = JSONUtil.getString(jsonObj, "id");
		title = JSONUtil.getString(jsonObj, "coupon_name");
		// expire joins the two time strings with a hyphen, so "a" and "b" give "a-b"; no date
		// parsing is done.
		expire = JSONUtil.getString(jsonObj, "expire_time") + "-" + JSONUtil.getString(jsonObj, "consume_time") ;
		amount = JSONUtil.getFloatFromString(jsonObj, "par_value");
		willExpire = JSONUtil.getIntFromString(jsonObj, "willexpire");
	}

}
