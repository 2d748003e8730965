/*
 * Reads the headImgs array into AlbumItem objects and appends them to the inherited list,
 * returning num as a running total. Every entry needs imgId, headImgTnUrl and headImgUrl, or
 * getString throws JSONException.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumItemManager extends ListItemManager<AlbumItem> {
	@Override
	public int parse(JSONObject obj) throws JSONException {
		JSONArray array = obj.getJSONArray("headImgs");
		int count = array.length();
		// num grows by the page size before the items are built; for example, num 20 and a page of
		// 10 entries returns 30.
		num += count;

		ArrayList<AlbumItem> newlist = new ArrayList<AlbumItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject arrayObj = array.getJSONObject(i);

			AlbumItem item = new AlbumItem();
			item.imgId = arrayObj.getString("imgId");
			item.headImgTnUrl = arrayObj.getString("headImgTnUrl");
			item.headImgUrl = arrayObj.getString("headImgUrl");
			newlist.add(item);
		}

		add(newlist);
		return num;
	}
}
