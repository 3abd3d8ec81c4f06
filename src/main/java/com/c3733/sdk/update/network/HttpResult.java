/*
 * Parses a reply of the form {code, msg, data} once, at construction, and exposes typed lookups on
 * it. data is read as a string and then parsed again into dataJson. Android's getString turns a
 * nested object into its JSON text, so data may be either a string or an object. Null or
 * unparseable input leaves code at 0, so sucess() returns false.
 */
package com.c3733.sdk.update.network;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResult {
	private String resultData;
	private String data;
	private int code;
	private String msg;
	private JSONObject json;
	private JSONObject dataJson;

	public HttpResult(String result) {
		this.resultData = result;
		parse();
	}

	private void parse() {
		try {
			json = new JSONObject(resultData);
			// Missing or null keys fall back to 0 and to empty strings.
			code = json.isNull("code") ? 0 : json.getInt("code");
			msg = json.isNull("msg") ? "" : json.getString("msg");
			data = json.isNull("data") ? "" : json.getString("data");
			if (!TextUtils.isEmpty(data)) {
				dataJson = new JSONObject(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The getData* methods depend on this check, because dataJson stays null when data is empty.
	 */
	public boolean checkData() {
		return !TextUtils.isEmpty(data);
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getStatusCode() {
		return code;
	}

	public String getMessage() {
		return msg;
	}

	public boolean sucess() {
		return code == 1;
	}

	/**
	 * opt lookups return defaults such as 0, empty or false for missing keys; dataJson is null if
	 * data was empty or did not parse.
	 */
	public int getDataInt(String key) throws JSONException {
		return dataJson.optInt(key);
	}

	public String getDataString(String key) throws JSONException {
		return dataJson.optString(key);
	}

	public long getDataLong(String key) throws JSONException {
		return dataJson.optLong(key);
	}

	public double getDataDouble(String key) throws JSONException {
		return dataJson.optDouble(key);
	}

	public boolean getDataBoolean(String key) throws JSONException {
		return dataJson.optBoolean(key);
	}

	public JSONObject getDataObject(String key) throws JSONException {
		return dataJson.optJSONObject(key);
	}

	public int getInt(String key) throws JSONException {
		return json.optInt(key);
	}

	public String getString(String key) throws JSONException {
		return json.optString(key);
	}

	public long getLong(String key) throws JSONException {
		return json.optLong(key);
	}

	public double getDouble(String key) throws JSONException {
		return json.optDouble(key);
	}

	public boolean getBoolean(String key) throws JSONException {
		return json.optBoolean(key);
	}

	public JSONObject getJsonObject(String key) throws JSONException {
		// Unlike the other getters, this throws JSONException when the key is missing or is not an
		// object.
		return json.getJSONObject(key);
	}

	@Override
	public String toString() {
		return resultData != null ? resultData : "";
	}
}
