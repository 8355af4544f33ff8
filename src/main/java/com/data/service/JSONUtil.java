/*
 * Readers for org.json objects that, in most failure cases, return null, 0, 0f or false when the
 * object is null, the key is missing or the value cannot be read as the asked type, so callers
 * test results instead of catching JSONException.
 */
package com.data.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil{

	public static JSONObject getJSONObject(JSONObject obj , String key)
	{
		JSONObject object = null;
		
		try {
			
			if(obj != null && obj.has(key))
				object = obj.getJSONObject(key);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	public static JSONArray getJSONArray(JSONObject obj , String key)
	{
		JSONArray array = null;
		
		try {
			
			if(obj != null && obj.has(key))
				array = obj.getJSONArray(key);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return array;
	}
	
	/**
	 * An empty array makes get(0) throw JSONException, which is caught, so null is returned.
	 */
	public static JSONObject getFirstObjFromArray(JSONObject obj , String key)
	{
		JSONObject object = null;
		
		try {
			
			if(obj == null)
				return null;
			
			if(obj.has(key))
			{
				JSONArray array = obj.getJSONArray(key);
				object = (JSONObject)array.get(0);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	public static String getString(JSONObject obj , String key)
	{
		String str = null;
		
		try {
			
			if(obj != null && obj.has(key))
				str = obj.getString(key);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * A missing key gives a null string, parseInt throws, and the result is 0; "12" gives 12,
	 * "1.5" gives 0.
	 */
	public static int getIntFromString(JSONObject obj , String key)
	{
		int result = 0;
		try{
			String str = getString(obj, key);
			result = Integer.parseInt(str);
		}
		catch(Exception e)
		{
		}
		return result;
	}
	
	public static float getFloatFromString(JSONObject obj , String key)
	{
		float result = 0;
		try{
			String str = getString(obj, key);
			result = Float.parseFloat(str);
		}
		catch(Exception e)
		{
		}
		return result;
	}
	
	/**
	 * No null check here: a null obj or a missing key throws, which is caught, giving false.
	 */
	public static boolean getBoolFromJSON(JSONObject obj , String key)
	{
		boolean rtn = false;
		try{
			rtn = obj.getBoolean(key);
		}
		catch(Exception e)
		{
		}
		
		return rtn;
	}

}
