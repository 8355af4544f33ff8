/*
 * Parses one team's detail JSON, then turns each element of its "activity" array into a
 * ModelLesson kept in lessonArray in array order.
 */
package com.data.model;

import com.data.service.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelDirectorDetail extends ModelBase {
	public String title;
	public String info;
	public String image;
	public String detailHTML;
	public List<ModelLesson> lessonArray;

	public ModelDirectorDetail(JSONObject owner) {
		if (owner != null)
			parseFromJsonObject(owner);
	}

	@Override
	protected void parseFromJsonObject(JSONObject jsonObj) {
		modelID = JSONUtil.getString(jsonObj, "teamid");
		title = JSONUtil.getString(jsonObj, "title");
		info = JSONUtil.getString(jsonObj, "info");
		detailHTML = JSONUtil.getString(jsonObj, "detail");
		// The list is created before the array is read, so lessonArray is non-null after parsing
		// even if reading the array fails.
		lessonArray = new ArrayList<ModelLesson>();
		image = JSONUtil.getString(jsonObj, "image");
		JSONArray rawArray;
		try {
			rawArray = JSONUtil.getJSONArray(jsonObj, "activity");
			for (int i = 0; i < rawArray.length(); i++) {
				ModelLesson aTeacherCourse = new ModelLesson(rawArray.getJSONObject(i));
				lessonArray.add(aTeacherCourse);
			}
		} catch (JSONException e) {
			// A JSONException stops the loop; lessons added before it stay in the list, and the
			// exception is only printed.
			e.printStackTrace();
		}
	}

}
