/*
 * Abstract root holding each model's string id and its JSON parse step.
 */
package com.data.model;

import org.json.JSONObject;

public abstract class ModelBase {
	public String modelID;

	protected abstract void parseFromJsonObject(JSONObject jsonObj);
}
