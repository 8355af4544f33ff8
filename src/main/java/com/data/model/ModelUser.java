/*
 * Parses a user profile JSON object into contact details, sex code, counters, score and balance,
 * and converts the sex code between its stored digits and display text.
 */
package com.data.model;

import com.data.service.JSONUtil;

import org.json.JSONObject;

public class ModelUser extends ModelBase {
	public String name;
	public String image;
	public String thumbnail;
	public String sex;
	public String mobile;
	public String email;
	public String birthday;
	public int msgCountSystem;
	public int msgCount;
	public int score;
	public float money;


	public ModelUser(JSONObject jsonObj) {
		if (jsonObj != null) {
			parseFromJsonObject(jsonObj);
		}
	}
	
	/**
	 * Code "1" shows "男", "2" shows "女", and any other value, null included, shows "保密".
	 */
	public String getSexString() {
		return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "保密";
	}
	
	/**
	 * Reverse mapping for saving: "男" gives "1", "女" gives "2", and anything else, such as "保密",
	 * gives "0", which getSexString shows as "保密" again.
	 */
	public static String getSexCodeByString(String sex){
		return "男".equals(sex) ? "1" : "女".equals(sex) ? "2" : "0";
	}

	@Override
	public void parseFromJsonObject(JSONObject jsonObj) {
		modelID = JSONUtil.getString(jsonObj, "id");
		name = JSONUtil.getString(jsonObj, "name");
		email = JSONUtil.getString(jsonObj, "email");
		image = JSONUtil.getString(jsonObj, "image");
		thumbnail= JSONUtil.getString(jsonObj, "thumbnail");
		sex = JSONUtil.getString(jsonObj, "sex");
		birthday = JSONUtil.getString(jsonObj, "birthday");
		mobile = JSONUtil.getString(jsonObj, "mobile");

		msgCount = JSONUtil.getIntFromString(jsonObj, "msgcount");
		msgCountSystem = JSONUtil.getIntFromString(jsonObj, "msgcountsystem");
		score = JSONUtil.getIntFromString(jsonObj, "score");
		money = JSONUtil.getFloatFromString(jsonObj, "money");
	}
}
