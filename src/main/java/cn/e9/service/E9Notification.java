/*
 * Holds the result of one fresh-news poll: whether there is news, the last-request time string to
 * send on the next poll, and an event type. parseFromJson builds one from a JSON object text and
 * returns null, after logging, when the text is not valid JSON or any of the three keys is missing
 * or of the wrong type.
 */
package cn.e9.service;

import android.util.Log;

import cn.e9.constant.jsonformat.PushServiceJSON;

import org.json.JSONException;
import org.json.JSONObject;

public class E9Notification {

	boolean hasNews;

	String lastReqTimeStr;

	int type;

	public boolean isHasNews() {
		return hasNews;
	}

	public void setHasNews(boolean hasNews) {
		this.hasNews = hasNews;
	}

	public E9Notification(boolean hasNew, String lastReqTimeStr, int type) {
		this.hasNews = hasNew;
		this.lastReqTimeStr = lastReqTimeStr;
		this.type = type;

	}

	public E9Notification() {

	}

	/**
	 * Any JSONException leaves nt null, so callers must check for null rather than catch.
	 */
	public static E9Notification parseFromJson(String json) {
		E9Notification nt = null;
		try {
			JSONObject o = new JSONObject(json);
			int type = o.getInt(PushServiceJSON.EVENT_TYPE);
			String lastReqTimeStr = o.getString(PushServiceJSON.LAST_REQ_TIME_STR);
			boolean hasNew = o.getBoolean(PushServiceJSON.HAS_NEW);
			nt = new E9Notification(hasNew, lastReqTimeStr, type);
		} catch (JSONException e) {
			Log.e("9E", "Notification parse Failed", e);
		}
		return nt;
	}
	
	

	public String getLastReqTimeStr() {
		return lastReqTimeStr;
	}

	public void setLastReqTimeStr(String lastReqTimeStr) {
		this.lastReqTimeStr = lastReqTimeStr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
