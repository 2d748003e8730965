/*
 * Parses a page of a friend-related list. Each list type keeps its items under a different JSON
 * key, and the type given at construction or through setType picks that key. Items become
 * FriendItem objects appended through the inherited add. The server's totalCount string is kept
 * for getTotalCount.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendItemManager extends ListItemManager<FriendItem>{
	public static final int TYPE_RECENT_CONTACT = 0;
	public static final int TYPE_FOLLOW = 1;
	public static final int TYPE_FANS = 2;
	public static final int TYPE_FIRENDS = 3;
	public static final int TYPE_SEARCH = 4;
	
	private int type;
	public FriendItemManager(int type) {
		this.type = type;
		
	}
	private String totalCount;
	@Override
	public int parse(JSONObject obj) throws JSONException {
		JSONObject chldObj;
		// An unknown type returns 0 without reading obj or touching num or the list.
		if(type == TYPE_RECENT_CONTACT) {
			chldObj = obj.getJSONObject("recentContactsList");
		} else if(type == TYPE_FIRENDS) {
			chldObj = obj.getJSONObject("friendsList");
		} else if(type == TYPE_FOLLOW) {
			chldObj = obj.getJSONObject("followsList");
		} else if(type == TYPE_FANS) {
			chldObj = obj.getJSONObject("fansList");
		} else if(type == TYPE_SEARCH) {
			chldObj = obj.getJSONObject("searchUserList");
		}else
			return 0;
		
    	super.parse(chldObj);
		JSONArray array = chldObj.getJSONArray("items");
		// Kept as the raw string; it stays null until a parse with a known type gets this far.
		totalCount = chldObj.getString("totalCount");
		FriendItem item;	
		int count = array.length();
		num = num + count;
		JSONObject arrayObj;
		ArrayList<FriendItem> newlist = new ArrayList<FriendItem>();
		for (int i = 0; i < array.length(); i++) {
			arrayObj = array.getJSONObject(i);
			item = new FriendItem();
			item.userId = arrayObj.getString("userId");
			item.nickname = arrayObj.getString("nickname");
			item.signature = arrayObj.getString("signature");
			item.headImgUrl = arrayObj.getString("headImgUrl");
			item.intimacyUrl = arrayObj.getString("intimacyLogoUrl");
			item.type = arrayObj.getInt("type");
			newlist.add(item);
		}
		add(newlist);
		return num;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTotalCount() {
		return totalCount;
	}

}
