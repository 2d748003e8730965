/*
 * Runs the base class parse, then turns the headImgList array into AvatarItem objects, appends
 * them, and returns num as the running total. The thumbnail is read from the key headImgTNUrl,
 * with a capital TN, unlike the album key.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarItemManager extends ListItemManager<AvatarItem> {
	@Override
	public int parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		JSONArray array = obj.getJSONArray("headImgList");
		int count = array.length();
		num += count;

		ArrayList<AvatarItem> newlist = new ArrayList<AvatarItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject arrayObj = array.getJSONObject(i);

			AvatarItem item = new AvatarItem();
			item.userId = arrayObj.getString("userId");
			item.headImgTnUrl = arrayObj.getString("headImgTNUrl");
			newlist.add(item);
		}

		add(newlist);
		return num;
	}
}
