/*
 * Parses one page of diary list JSON into DiaryItem objects, appends them through the inherited
 * add, and returns the inherited running count num.
 */
package cn.e9.model;

import cn.e9.constant.E9Constants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryItemManager extends ListItemManager<DiaryItem>{
	
	@Override
	public int parse(JSONObject obj) throws JSONException {
    	super.parse(obj);
		// Each element must carry every key read below. A missing key throws JSONException and
		// drops the whole page, since items are only added after the loop ends.
		JSONArray array = obj.getJSONArray("items");
		DiaryItem item;	
		int count = array.length();
		num = num + count;
		JSONObject arrayObj;
		ArrayList<DiaryItem> newlist = new ArrayList<DiaryItem>();
		for (int i = 0; i < array.length(); i++) {
			arrayObj = array.getJSONObject(i);
			item = new DiaryItem();
			item.diaryType = arrayObj.getInt("diaryType");
			item.diaryId = arrayObj.getString("diaryId");
			item.tag1 = arrayObj.getString("tag1");
			item.tag1Content = arrayObj.getString("tag1Content");
			item.tag2 = arrayObj.getString("tag2");
			item.tag2Content = arrayObj.getString("tag2Content");
			item.tag3 = arrayObj.getString("tag3");
			item.tag3Content = arrayObj.getString("tag3Content");
			item.tag4 = arrayObj.getString("tag4");
			item.tag4Content = arrayObj.getString("tag4Content");
			item.url = arrayObj.getString("url");
			item.title = arrayObj.getString("title");
			item.content = arrayObj.getString("content");
			item.createTime = arrayObj.getString("createTime");
			try {
				// date is set to now before parsing. If createTime does not match
				// E9Constants.dateFormat, the ParseException is swallowed and date keeps the
				// current time rather than staying null.
				item.date = Calendar.getInstance();
				item.date.setTime(E9Constants.dateFormat.parse(item.createTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			newlist.add(item);
		}
		add(newlist);
		return num;
	}
	

}
