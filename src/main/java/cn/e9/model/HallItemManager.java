/*
 * Parses one hall page into HallItem objects, appends them through the inherited add, and returns
 * the inherited running count num.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HallItemManager extends ListItemManager<HallItem>{

	@Override
	public int parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		// Every element needs all eight keys read below. One missing key throws, and none of this
		// page's items are added.
		JSONArray array = obj.getJSONArray("items");
		HallItem item;	
		int count = array.length();
		num = num + count;
		JSONObject arrayObj;
		ArrayList<HallItem> newlist = new ArrayList<HallItem>();
		for (int i = 0; i < array.length(); i++) {
			arrayObj = array.getJSONObject(i);
			item = new HallItem();
			item.title = arrayObj.getString("title");
			item.content = arrayObj.getString("content");
			item.leftImgUrl = arrayObj.getString("leftImgUrl");
			item.rightImgUrl = arrayObj.getString("rightImgUrl");
			item.clickType = arrayObj.getInt("clickType");
			item.clickId = arrayObj.getString("clickId");
			item.freshNewsId = arrayObj.getString("freshNewsId");
			item.createTime = arrayObj.getString("createTimeStr");
			newlist.add(item);
		}
		add(newlist);
		return num;
	}

}
