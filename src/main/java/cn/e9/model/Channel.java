/*
 * Holds one channel's profile and counts. parse fills it from a JSON object but never sets
 * ownerId. isCollected is read only when isMine is false; otherwise it keeps its default of false.
 */
package cn.e9.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
	public String channelId;
	public String ownerId;
	public String title;
	public String description;
	public String leftImgUrl;

	public int voiceNum = 0;
	public int listenerNum = 0;

	public boolean isCollected = false;

	public void parse(JSONObject obj, boolean isMine) throws JSONException {
		channelId = obj.getString("channelId");
		title = obj.getString("nickname");
		leftImgUrl = obj.getString("leftImgUrl");
		description = obj.getString("description");
		voiceNum = obj.getInt("voiceNum");
		listenerNum = obj.getInt("listenerNum");
		if (!isMine)
			isCollected = obj.getBoolean("isCollected");
	}
}
