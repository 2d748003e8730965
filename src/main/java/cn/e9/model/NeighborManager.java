/*
 * Parses one page of nearby users: the paging keys and items come from the nested nearbyUserList
 * object, not the top level. Each element becomes a Neighbor with its coordinates read as doubles,
 * and all are appended together before the running count is returned.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeighborManager extends ListItemManager<Neighbor> {
	@Override
	public int parse(JSONObject obj) throws JSONException {
		obj = obj.getJSONObject("nearbyUserList");
		super.parse(obj);
		JSONArray items = obj.getJSONArray("items");
		int len = items.length();
		num += len;
		ArrayList<Neighbor> newlist = new ArrayList<Neighbor>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject child = items.getJSONObject(i);
			Neighbor n = new Neighbor();
			n.userId = child.getString("userId");
			n.nickname = child.getString("nickname");
			n.headImgUrl = child.getString("headImgUrl");
			n.distanceStr = child.getString("distanceStr");
			n.lng = child.getDouble("lng");
			n.lat = child.getDouble("lat");
			n.lastLoginTimeStr = child.getString("lastLoginTimeStr");
			newlist.add(n);
		}
		add(newlist);
		return num;
	}
}
