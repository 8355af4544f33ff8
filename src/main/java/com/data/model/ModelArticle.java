/*
 * Maps one article JSON object onto public fields; the constructor parses only a non-null object,
 * otherwise every field stays null.
 */
package com.data.model;

import com.data.service.JSONUtil;

import org.json.JSONObject;

public class ModelArticle extends ModelBase {
	public String title;
	public String content;
	public String author;
	public String from;
	public String imageurl;
	public String category;
	public Integer commentNum;

	public ModelArticle(JSONObject article) {
		if (article != null)
			parseFromJsonObject(article);
	}

	@Override
	public void parseFromJsonObject(JSONObject article) {
		// The id comes from "aid", and content is filled from the "summary" key rather than a full
		// body.
		modelID = JSONUtil.getString(article, "aid");
		title = JSONUtil.getString(article, "title");
		content = JSONUtil.getString(article, "summary");
		author = JSONUtil.getString(article, "username");
		from = JSONUtil.getString(article, "from");
		category = JSONUtil.getString(article, "catname");
		imageurl = JSONUtil.getString(article, "pic");
		commentNum = JSONUtil.getIntFromString(article, "comment");
	}
}
