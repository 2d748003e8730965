/*
 * Parses one page of interaction items: paging keys through the base class, then each element of
 * items into an InteractionItem, appended in one synchronized add. A missing field throws
 * JSONException before any item is added.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionItemManager extends ListItemManager<InteractionItem> {

	@Override
	public int parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		JSONArray items = obj.getJSONArray("items");
		int len = items.length();
		// num accumulates across pages; with 20 counted and 10 new, parse returns 30.
		num += len;
		ArrayList<InteractionItem> newlist = new ArrayList<InteractionItem>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject child = items.getJSONObject(i);
			InteractionItem item = new InteractionItem();
			item.isLeft = child.getBoolean("isLeft");
			item.type = child.getInt("interactionType");
			item.title = child.getString("title");
			item.url = child.getString("url");
			item.createTime = child.getString("createTime");
			item.iconUrl = child.getString("iconUrl");
			item.id = child.getString("interactionId");
			newlist.add(item);
		}
		add(newlist);
		return num;
	}
}
