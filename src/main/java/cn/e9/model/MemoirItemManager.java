/*
 * Parses pages of memoir items into MemoirItem objects after the base paging keys, appending them
 * in one add and returning the running item count.
 */
package cn.e9.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoirItemManager extends ListItemManager<MemoirItem> {

	/**
	 * 0 means each item's memoirType is read from its JSON; any other value is applied to every
	 * item, and memoirType is then not read.
	 */
	private int defaultType;

	/**
	 * 创建manager httpEntity的type未存储在构造函数传入
	 */
	public MemoirItemManager(int type) {
		defaultType = type;
	}

	@Override
	public int parse(JSONObject obj) throws JSONException {
		super.parse(obj);
		JSONArray items = obj.getJSONArray("items");
		int len = items.length();
		num += len;
		ArrayList<MemoirItem> newlist = new ArrayList<MemoirItem>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject child = items.getJSONObject(i);
			MemoirItem item = new MemoirItem();
			if (defaultType == 0) {
				item.memoirType = child.getInt("memoirType");
			} else {
				item.memoirType = defaultType;
			}
			item.content = child.getString("content");
			item.rightImgUrl = child.getString("rightImgUrl");
			item.clickType = child.getInt("clickType");
			item.clickId = child.getString("clickId");
			item.createTime = child.getString("createTimeStr");
			newlist.add(item);
		}
		add(newlist);
		return num;
	}

}
