/*
 * Parses one page of mail items the same way: base paging keys, then each items element into a
 * MailItem with personId stored as id. Items are added only after all of them parse, and the
 * returned num is the running count over pages.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailItenManager extends ListItemManager<MailItem> {

	@Override
	public int parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		JSONArray items = obj.getJSONArray("items");
		int len = items.length();
		num += len;
		ArrayList<MailItem> newlist = new ArrayList<MailItem>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject child = items.getJSONObject(i);
			MailItem item = new MailItem();
			item.id = child.getString("personId");
			item.title = child.getString("title");
			item.leftImgUrl = child.getString("leftImgUrl");
			item.rightImgUrl = child.getString("rightImgUrl");
			item.createTime = child.getString("createTime");
			item.isRead = child.getBoolean("isRead");
			newlist.add(item);
		}
		add(newlist);
		return num;
	}

}
