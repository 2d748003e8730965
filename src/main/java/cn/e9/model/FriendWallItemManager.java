/*
 * Parses one friend-wall page into FriendWallItem objects, appends them through the inherited add,
 * and returns the inherited count num.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendWallItemManager extends ListItemManager<FriendWallItem>{
	
	@Override
	public int parse(JSONObject obj) throws JSONException {
    	super.parse(obj);
		JSONArray array = obj.getJSONArray("items");
		FriendWallItem item;	
		int count = array.length();
		num = num + count;
		JSONObject arrayObj;
		ArrayList<FriendWallItem> newlist = new ArrayList<FriendWallItem>();
		for (int i = 0; i < array.length(); i++) {
			arrayObj = array.getJSONObject(i);
			item = new FriendWallItem();
			item.content = arrayObj.getString("content");
			// Several JSON keys differ from the field names: nickname fills nick, leftImgUrl fills
			// headImageUrl, createTimeStr fills createTime, and commentsNum fills comment, which
			// is kept as a string.
			item.nick = arrayObj.getString("nickname");
			item.headImageUrl = arrayObj.getString("leftImgUrl");
			item.clickType = arrayObj.getInt("clickType");
			item.clickId = arrayObj.getString("clickId");
			item.sex = arrayObj.getString("sex");
			item.createTime = arrayObj.getString("createTimeStr");
			item.comment = arrayObj.getString("commentsNum");

			newlist.add(item);
		}
		add(newlist);
		return num;
	}
}
