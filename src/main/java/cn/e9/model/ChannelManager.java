/*
 * Runs the base class parse, then builds Channel objects from the items array and appends them to
 * the inherited list. Each Channel is filled field by field here, not through Channel.parse, so
 * ownerId comes from ownUserId and isCollected stays false. For example, num 10 and 5 items
 * returns 15.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelManager extends ListItemManager<Channel> {
	@Override
	public int parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		JSONArray array = obj.getJSONArray("items");
		int count = array.length();
		num += count;

		ArrayList<Channel> newlist = new ArrayList<Channel>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject arrayObj = array.getJSONObject(i);

			Channel item = new Channel();
			item.channelId = arrayObj.getString("channelId");
			item.ownerId = arrayObj.getString("ownUserId");
			item.title = arrayObj.getString("nickname");
			item.description = arrayObj.getString("description");
			item.voiceNum = arrayObj.getInt("voiceNum");
			item.listenerNum = arrayObj.getInt("listenerNum");
			item.leftImgUrl = arrayObj.getString("leftImgUrl");
			newlist.add(item);
		}

		add(newlist);
		return num;
	}
}
